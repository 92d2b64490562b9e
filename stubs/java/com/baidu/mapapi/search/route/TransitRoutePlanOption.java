// Stand-in for the Baidu search SDK's TransitRoutePlanOption.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

    public enum TransitPolicy {
        EBUS_TIME_FIRST
    }

    PlanNode from;
    PlanNode to;

    /** Named ends carry their own city. */
    public TransitRoutePlanOption city(String city) {
        return this;
    }

    /**
     * The policy is ignored here, while the SDK orders transit plans by it.
     */
    public TransitRoutePlanOption policy(TransitPolicy policy) {
        return this;
    }

    public TransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
