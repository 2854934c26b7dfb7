// Part of the back-end stand-in: the paths of notices, profile, password, service history and retirement case.
package stubserver;

class ProfileRoutes {

    static void routes(BackEnd b) {
    }
}
