/*
 * Stand-in for the host server's web admin: the servlet context its Struts actions run in, its
 * logged-on requests, and the firmware-update page's upload.
 */
package net.syralia.dp.webadmin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletContext;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.fw.webadmin.UpgradeFirmwareAction;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionForwards;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.upload.DiskFile;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class WebAdmin {

    /** The path the firmware-update page is mapped at. */
    public static final String UPLOAD_PATH = "firmware-update";
    public static final String UPLOAD_PAGE = "/firmware-update.jsp";

    private final MockServletContext context = new MockServletContext();
    private final ActionServlet servlet = new ActionServlet() {
        public ServletContext getServletContext() {
            return context;
        }
    };

    public WebAdmin() {
        ActionForwards forwards = new ActionForwards();
        forwards.addForward(new ActionForward("logon", "/logon.jsp", false));
        context.setAttribute(Action.FORWARDS_KEY, forwards);
    }

    /** @return a request of the web admin, with that user logged on (none where null) */
    public MockHttpServletRequest request(String user) {
        MockHttpServletRequest request = new MockHttpServletRequest(context);
        request.setRemoteUser(user);
        return request;
    }

    /**
     * The firmware-update page's upload of a file (none where null): a copy of it, as the
     * upload destroys the file it gets.
     * @return the page the action forwards to
     */
    public ActionForward upload(File file, MockHttpServletRequest request) throws IOException {
        if (ServerInfo.getInstance().getMappedApplication(UPLOAD_PATH) == null) {
            throw new IllegalStateException("no page is mapped at " + UPLOAD_PATH);
        }
        UploadForm form = new UploadForm();
        if (file != null) {
            File copy = File.createTempFile("upload", ".zip");
            copy.deleteOnExit();
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            DiskFile upload = new DiskFile(copy.getPath());
            upload.setFileName(file.getName());
            upload.setFileSize((int) copy.length());
            form.setFileData(upload);
        }
        ActionMapping mapping = new ActionMapping();
        mapping.setInput(UPLOAD_PAGE);
        mapping.addForwardConfig(new ActionForward("success", "/firmware-updated.jsp", false));
        UpgradeFirmwareAction action = new UpgradeFirmwareAction();
        action.setServlet(servlet);
        return action.perform(mapping, form, request, new MockHttpServletResponse());
    }
}
