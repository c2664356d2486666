package cn.bralazo.exitguard;

import java.security.Permission;

/**
 * Stops System.exit, which would end the test JVM, and tells the status that was asked for. It
 * lies outside the instrumented package cn.bralazo.worldcup, as Robolectric needs.
 */
public class ExitGuard extends SecurityManager {
    private Integer status;

    @Override
    public void checkExit(int status) {
        this.status = status;
        throw new SecurityException("System.exit(" + status + ")");
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    /** Runs the action and returns the status it passed to System.exit, or null. */
    public static Integer statusOf(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        ExitGuard guard = new ExitGuard();
        System.setSecurityManager(guard);
        try {
            action.run();
        } catch (RuntimeException e) {
            if (guard.status == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(old);
        }
        return guard.status;
    }
}
