package net.syralia.fw.webadmin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.apisrvint.SessionManager;
import net.syralia.dp.webadmin.UploadForm;
import net.syralia.fw.application.FirmwareFileManager;
import net.syralia.fw.application.InvalidFileFormatException;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Handles uploads of firmware pack files. Results are handed to the page through the
 * "successMessage" and "errorMessage" session attributes.
 */
public class UpgradeFirmwareAction extends Action {
    /**
     * Override superclass method. Handle uploads of firmware pack files.
     * 
     * @param mapping
     *            The ActionMapping used to select this instance
     * @param form
     *            The optional ActionForm bean for this request (if any)
     * @param request
     *            The HTTP request we are processing
     * @param response
     *            The HTTP response we are creating
     */
    public ActionForward perform(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        getLocale(request);
        getResources();
        HttpSession lSession = request.getSession();

        UploadForm uploadForm = (UploadForm) form;

        boolean success = false;
        String action = uploadForm.getAction();

        if (action == null) {
            action = "create";
        }

        // Users who are not logged on are sent to logon before the upload is touched.
        if (!SessionManager.getInstance().isLoggedOnUser(request)) {
            return (servlet.findForward("logon"));
        }

        // Validate the request parameters specified by the user
        ActionErrors errors = new ActionErrors();

        FormFile file = uploadForm.getFileData();

        // Without a file the user goes back to the input page with an error message.
        if (file == null) {
            String errorMsg = "No firmware pack file specified.";

            lSession.setAttribute("errorMessage", errorMsg);

            return (new ActionForward(mapping.getInput()));
        }

        String MsgTxt = "";
        try {
            // Lets FirmwareFileManager save uploaded file
            FirmwareFileManager.getInstance().saveFile(file.getInputStream());

            success = true;
            MsgTxt = "Firmware upgrade processing successful.";
            Log.log(this, "FirmwareUpgradeAction: File processing successful.", 2, 4096);
        } catch (InvalidFileFormatException e) {
            MsgTxt = "Invalid firmware pack file format.";
            if (e.getMessage() != null) {
                MsgTxt += " " + e.getMessage();
            }
            Log.log(this, "FirmwareUpgradeAction: File processing failed:\n" +
                    e.getMessage(), 2, 6144);
        } catch (Exception e) {
            MsgTxt = "Firmware upgrade processing failed. " + e.getMessage();
            Log.log(this, "FirmwareUpgradeAction: File processing failed:\n" +
                    e.getMessage(), 2, 6144);
        } finally {
            // Releases the uploaded file on every outcome, including failures.
            file.destroy();
        }
        if (success) {
            lSession.setAttribute("successMessage", MsgTxt);
        } else {
            lSession.setAttribute("errorMessage", MsgTxt);
        }

        // Report any errors we have discovered back to the original form
        if (!errors.empty()) {
            saveErrors(request, errors);
            saveToken(request); // Set transaction control token
            return (new ActionForward(mapping.getInput()));
        }

        // Remove the obsolete form bean
        if (mapping.getAttribute() != null) {
            if ("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                lSession.removeAttribute(mapping.getAttribute());
        }

        // Forward control to the appropriate 'success' URI
        if (success) {
            // Only a successful save goes to "success"; failures go back to the input page, where
            // the session message is shown.
            return (mapping.findForward("success"));
        } else {
            return (new ActionForward(mapping.getInput()));
        }

    }
}
