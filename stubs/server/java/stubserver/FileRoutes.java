// Part of the back-end stand-in: the paths of file tracking, the governance reports and the graphs page.
package stubserver;

class FileRoutes {

    static void routes(BackEnd b) {
    }
}
