// Part of the back-end stand-in: the paths of the main dashboard's counters, the update check and the task-notification.
package stubserver;

class DashboardRoutes {

    static void routes(BackEnd b) {
    }
}
