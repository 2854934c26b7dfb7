// Part of the back-end stand-in: the paths of inspections: dashboards, administrative and regulatory inspections, shops, bazars and markets.
package stubserver;

class InspectionRoutes {

    static void routes(BackEnd b) {
    }
}
