package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: the user's subscription, country and default locations.
 */
public class UserSubscriptionInfo implements java.io.Serializable {
    Error[] errors;
    String countryCode;
    String hostName;
    Config config;
    Subscription subscription;

    /**
     * Default zip code, market and state of the user's live radio.
     */
    public static class Config implements java.io.Serializable {
        String defaultZip;
        int defaultLiveMarketId = -1;
        int defaultLiveStateId = -1;

        public String getDefaultZip() {
            return defaultZip;
        }

        public int getDefaultLiveMarketId() {
            return defaultLiveMarketId;
        }

        public int getDefaultLiveStateId() {
            return defaultLiveStateId;
        }
    }

    /**
     * The user's subscription and what it entitles to.
     */
    public static class Subscription implements java.io.Serializable {
        String type;
        String[] entilements;

        public String getType() {
            return type;
        }

        public String[] getEntilements() {
            return entilements;
        }
    }

    public Error[] getErrors() {
        return errors;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getHostName() {
        return hostName;
    }

    public Config getConfig() {
        return config;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /** Whether the user's country has the live radio locations (states and cities) to choose from. */
    public boolean isSupported() {
        return "US".equals(countryCode);
    }
}
