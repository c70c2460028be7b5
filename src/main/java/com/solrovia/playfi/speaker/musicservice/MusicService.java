package com.solrovia.playfi.speaker.musicservice;

import com.solrovia.playfi.ApplicationSingleton;

import java.io.Serializable;

/**
 * A music service that a speaker module offers: the screen that opens it in the app, or else the
 * web address that opens it outside the app.
 */
public class MusicService implements Serializable {
    private final ApplicationSingleton.ServiceType serviceType;
    private final Class<?> activityClass;
    private final String url;

    public MusicService(ApplicationSingleton.ServiceType serviceType, Class<?> activityClass, String url) {
        this.serviceType = serviceType;
        this.activityClass = activityClass;
        this.url = url;
    }

    public ApplicationSingleton.ServiceType getServiceType() {
        return serviceType;
    }

    /** @return the service's first screen, or null when the service opens by its URL */
    public Class<?> getActivityClass() {
        return activityClass;
    }

    public String getUrl() {
        return url;
    }
}
