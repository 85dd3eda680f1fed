// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the revenue data of one impression. The
// stand-in SDK shows no ad, so none is ever made by it.
package com.mopub.network;

public class ImpressionData {
    private final Double publisherRevenue;
    private final String networkName;
    private final String networkPlacementId;
    private final String adGroupId;
    private final String adGroupName;
    private final Integer adGroupPriority;
    private final String precision;
    private final String country;
    private final String currency;

    /**
     * Carries only these nine values; MoPub's ImpressionData holds more, such as the ad unit's id,
     * name and format.
     */
    public ImpressionData(Double publisherRevenue, String networkName, String networkPlacementId,
                          String adGroupId, String adGroupName, Integer adGroupPriority,
                          String precision, String country, String currency) {
        this.publisherRevenue = publisherRevenue;
        this.networkName = networkName;
        this.networkPlacementId = networkPlacementId;
        this.adGroupId = adGroupId;
        this.adGroupName = adGroupName;
        this.adGroupPriority = adGroupPriority;
        this.precision = precision;
        this.country = country;
        this.currency = currency;
    }

    public Double getPublisherRevenue() {
        return publisherRevenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public String getAdGroupId() {
        return adGroupId;
    }

    public String getAdGroupName() {
        return adGroupName;
    }

    public Integer getAdGroupPriority() {
        return adGroupPriority;
    }

    public String getPrecision() {
        return precision;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }
}
