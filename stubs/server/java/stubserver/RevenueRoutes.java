// Part of the back-end stand-in: the paths of revenue cases.
package stubserver;

class RevenueRoutes {

    static void routes(BackEnd b) {
    }
}
