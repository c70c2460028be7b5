/*
 * Serializable settings bean for a shop and its accounts: name, country, currency and address
 * strings, login lockout limits, a nested password policy, an address format and four on/off
 * flags. Each field has its own getter and setter with no validation, and toString prints all
 * fourteen fields.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Shop and account settings.
 */
public class Nature implements Serializable
{
	/**
	 * Fixed serialization id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -8648920674097394224L;
	private AddressFormat mAddressFormat;
	/**
	 * Held as a plain name string; nothing here checks that it names a real algorithm.
	 */
	private String mAuthenticationHashAlgorithm;
	private String mHomeCountry;
	/**
	 * A long count of minutes, unlike the int attempt count below; both are zero until set.
	 */
	private long mLockoutPeriodMinutes;
	/**
	 * Stored as given, including zero or negative values.
	 */
	private int mLoginAttemptsBeforeLockout;
	private String mName;
	/**
	 * Null until set; toString then prints null in place of the nested policy.
	 */
	private PasswordPolicy mPasswordPolicy;
	private String mShopCurrency;
	private String mShopUrl;
	private String mSupportEmailAddress;
	/**
	 * The four flags default to false until their setters run.
	 */
	private boolean mbAvailableInMultistoreApp;
	private boolean mbEnableAccountDeletionConfirmation;
	private boolean mbEnableEmailChangeConfirmation;
	private boolean mbVendorIdEnabled;

	public AddressFormat getAddressFormat( )
	{
		return mAddressFormat;
	}

	public String getAuthenticationHashAlgorithm( )
	{
		return mAuthenticationHashAlgorithm;
	}

	public String getHomeCountry( )
	{
		return mHomeCountry;
	}

	public long getLockoutPeriodMinutes( )
	{
		return mLockoutPeriodMinutes;
	}

	public int getLoginAttemptsBeforeLockout( )
	{
		return mLoginAttemptsBeforeLockout;
	}

	public String getName( )
	{
		return mName;
	}

	public PasswordPolicy getPasswordPolicy( )
	{
		return mPasswordPolicy;
	}

	public String getShopCurrency( )
	{
		return mShopCurrency;
	}

	public String getShopUrl( )
	{
		return mShopUrl;
	}

	public String getSupportEmailAddress( )
	{
		return mSupportEmailAddress;
	}

	public boolean isEnableAccountDeletionConfirmation( )
	{
		return mbEnableAccountDeletionConfirmation;
	}

	public boolean isEnableEmailChangeConfirmation( )
	{
		return mbEnableEmailChangeConfirmation;
	}

	public boolean isVendorIdEnabled( )
	{
		return mbVendorIdEnabled;
	}

	/**
	 * This getter keeps the mb prefix while its setter is setAvailableInMultistoreApp, so a rename
	 * or a lookup by accessor name must treat the two names separately.
	 */
	public boolean ismbAvailableInMultistoreApp( )
	{
		return mbAvailableInMultistoreApp;
	}

	public void setAddressFormat( AddressFormat addressFormat )
	{
		mAddressFormat = addressFormat;
	}

	public void setAuthenticationHashAlgorithm( String authenticationHashAlgorithm )
	{
		mAuthenticationHashAlgorithm = authenticationHashAlgorithm;
	}

	public void setAvailableInMultistoreApp( boolean availableInMultistoreApp )
	{
		mbAvailableInMultistoreApp = availableInMultistoreApp;
	}

	public void setEnableAccountDeletionConfirmation( boolean enableAccountDeletionConfirmation )
	{
		mbEnableAccountDeletionConfirmation = enableAccountDeletionConfirmation;
	}

	public void setEnableEmailChangeConfirmation( boolean enableEmailChangeConfirmation )
	{
		mbEnableEmailChangeConfirmation = enableEmailChangeConfirmation;
	}

	public void setHomeCountry( String homeCountry )
	{
		mHomeCountry = homeCountry;
	}

	public void setLockoutPeriodMinutes( long lockoutPeriodMinutes )
	{
		mLockoutPeriodMinutes = lockoutPeriodMinutes;
	}

	public void setLoginAttemptsBeforeLockout( int loginAttemptsBeforeLockout )
	{
		mLoginAttemptsBeforeLockout = loginAttemptsBeforeLockout;
	}

	public void setName( String name )
	{
		mName = name;
	}

	public void setPasswordPolicy( PasswordPolicy passwordPolicy )
	{
		mPasswordPolicy = passwordPolicy;
	}

	public void setShopCurrency( String shopCurrency )
	{
		mShopCurrency = shopCurrency;
	}

	public void setShopUrl( String shopUrl )
	{
		mShopUrl = shopUrl;
	}

	public void setSupportEmailAddress( String supportEmailAddress )
	{
		mSupportEmailAddress = supportEmailAddress;
	}

	public void setVendorIdEnabled( boolean vendorIdEnabled )
	{
		mbVendorIdEnabled = vendorIdEnabled;
	}

	@Override
	public String toString( )
	{
		// Fields print in a different order from their declarations; the password policy appears
		// through PasswordPolicy.toString, so its fields are nested inside this output.
		return "Nature{" +
				"mAddressFormat=" + mAddressFormat +
				", mName='" + mName + '\'' +
				", mHomeCountry='" + mHomeCountry + '\'' +
				", mShopCurrency='" + mShopCurrency + '\'' +
				", mShopUrl='" + mShopUrl + '\'' +
				", mbVendorIdEnabled=" + mbVendorIdEnabled +
				", mLockoutPeriodMinutes=" + mLockoutPeriodMinutes +
				", mLoginAttemptsBeforeLockout=" + mLoginAttemptsBeforeLockout +
				", mPasswordPolicy=" + mPasswordPolicy +
				", mbEnableAccountDeletionConfirmation=" + mbEnableAccountDeletionConfirmation +
				", mbEnableEmailChangeConfirmation=" + mbEnableEmailChangeConfirmation +
				", mbAvailableInMultistoreApp=" + mbAvailableInMultistoreApp +
				", mAuthenticationHashAlgorithm='" + mAuthenticationHashAlgorithm + '\'' +
				", mSupportEmailAddress='" + mSupportEmailAddress + '\'' +
				'}';
	}
}
