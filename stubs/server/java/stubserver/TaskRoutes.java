// Part of the back-end stand-in: the paths of tasks, sub-tasks, comments, attachments, activities and the task oversight views.
package stubserver;

class TaskRoutes {

    static void routes(BackEnd b) {
    }
}
