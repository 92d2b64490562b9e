// Stand-in for the Baidu search SDK's TransitRouteLine: one straight bus step from start to end,
// at 5.5 m/s.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    TransitRouteLine(RouteNode starting, RouteNode terminal) {
        super(starting, terminal, 5.5);
        steps.add(new TransitStep(starting, terminal, "乘坐公交" + getDistance() + "米",
                TransitStep.TransitRouteStepType.BUSLINE, new VehicleInfo("公交")));
    }

    public static class TransitStep extends RouteStep {

        /**
         * The SDK's step type also has SUBWAY, which this stub leaves out; the stub only ever
         * builds one BUSLINE step.
         */
        public enum TransitRouteStepType {
            BUSLINE, WAKLING
        }

        private final TransitRouteStepType stepType;
        private final VehicleInfo vehicleInfo;

        TransitStep(RouteNode entrance, RouteNode exit, String instructions, TransitRouteStepType stepType, VehicleInfo vehicleInfo) {
            super(entrance, exit, instructions);
            this.stepType = stepType;
            this.vehicleInfo = vehicleInfo;
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        /** Null for a walking step. */
        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }
}
