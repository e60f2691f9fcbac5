/* Stand-in for the host server's web admin session manager. */
package net.syralia.dp.apisrvint;

import javax.servlet.http.HttpServletRequest;

public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    /** @return true if the request carries a logged-on user */
    public boolean isLoggedOnUser(HttpServletRequest request) {
        return request.getRemoteUser() != null;
    }
}
