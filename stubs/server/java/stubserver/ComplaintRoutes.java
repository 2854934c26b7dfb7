// Part of the back-end stand-in: the paths of complaints: dashboards, lists, details and history.
package stubserver;

class ComplaintRoutes {

    static void routes(BackEnd b) {
    }
}
