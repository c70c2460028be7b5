/*
 * The signed-in Juke user.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Serializable bean of four String fields; each setter stores its argument as given, null
 * included, and each getter returns it unchanged.
 */
public class User implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String mId;
    private String mUserName;
    private String mUserPrivateName;
    private String mEMail;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getUserPrivateName() {
        return mUserPrivateName;
    }

    public void setUserPrivateName(String userPrivateName) {
        this.mUserPrivateName = userPrivateName;
    }

    public String getEMail() {
        return mEMail;
    }

    public void setEMail(String eMail) {
        this.mEMail = eMail;
    }
}
