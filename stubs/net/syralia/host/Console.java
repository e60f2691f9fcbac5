/*
 * The host's console, a stand-in for the device platform server's operator: it boots the
 * stand-in server, loads and starts the plug-in by its class name, then reads one command a
 * line from standard input and prints what the host would show.
 */
package net.syralia.host;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import net.syralia.dp.api.PluginModule;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.webadmin.EditDeviceTypeAction;
import net.syralia.dp.webadmin.PluginBean;
import net.syralia.dp.webadmin.SaveDeviceTypeAction;
import net.syralia.dp.webadmin.WebAdmin;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.application.VersionHelper;

import org.apache.struts.action.ActionForward;
import org.springframework.mock.web.MockHttpServletRequest;

public class Console {

    private static final String PLUGIN = "net.syralia.fw.main.Startup";
    private static final String USER = "admin";
    /** How long the link to a device must be quiet before a connection's result is shown. */
    private static final long QUIET_MILLIS = 300;

    private final WebAdmin webAdmin = new WebAdmin();

    public static void main(String[] args) throws Exception {
        ServerInfo.boot();
        PluginModule plugin = (PluginModule) Class.forName(PLUGIN).getDeclaredConstructor().newInstance();
        plugin.start();
        plugin.pluginsLoaded();
        Console console = new Console();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = words(line);
            if (words.isEmpty()) {
                continue;
            }
            if (words.get(0).equals("quit")) {
                break;
            }
            try {
                console.run(words.get(0), words.subList(1, words.size()));
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
        }
        plugin.shutdown();
    }

    private void run(String command, List<String> args) throws Exception {
        switch (command) {
            case "upload":
                upload(args.get(0));
                break;
            case "connect":
                connect(args.get(0), args.get(1), args.subList(2, args.size()));
                break;
            case "overview":
                for (Map.Entry<String, PluginBean> bean : EditDeviceTypeAction.load(args.get(0)).entrySet()) {
                    System.out.println(bean.getKey() + ":");
                    print(bean.getValue(), "  ");
                }
                break;
            case "save":
                MockHttpServletRequest request = webAdmin.request(USER);
                for (String parameter : args.subList(1, args.size())) {
                    String[] nameValue = parameter.split("=", 2);
                    request.addParameter(nameValue[0], nameValue[1]);
                }
                SaveDeviceTypeAction.save(args.get(0), request);
                System.out.println("saved " + args.get(0));
                break;
            case "group":
                ((GroupManager) ServerInfo.getInstance().getExtension("GroupManager"))
                    .setGroup(args.get(0), args.subList(1, args.size()));
                System.out.println("group " + args.get(0) + ": " + args.subList(1, args.size()));
                break;
            case "status":
                status(args.get(0));
                break;
            default:
                System.out.println("commands: upload FILE | connect ID TYPE TARGET=VERSION... | "
                    + "overview TYPE | save TYPE NAME=VALUE... | group NAME ID... | status ID | quit");
        }
    }

    private void upload(String file) throws Exception {
        MockHttpServletRequest request = webAdmin.request(USER);
        ActionForward forward = webAdmin.upload(new File(file), request);
        System.out.println("forward: " + (forward == null ? null : forward.getPath()));
        HttpSession session = request.getSession();
        for (String message : Arrays.asList("successMessage", "errorMessage")) {
            if (session.getAttribute(message) != null) {
                System.out.println(message + ": " + session.getAttribute(message));
            }
        }
    }

    private void connect(String id, String type, List<String> targets) throws Exception {
        SimulatedDevice device = new SimulatedDevice(id, type);
        for (String target : targets) {
            String[] targetVersion = target.split("=", 2);
            device.setVersion(Integer.parseInt(targetVersion[0]), VersionHelper.parseVersion(targetVersion[1]));
        }
        ConnectionSession session = ServerInfo.getInstance().getServer(PLUGIN).connect(device);
        session.getConnection().awaitEnd(QUIET_MILLIS);
        session.done();
        StringBuilder versions = new StringBuilder(id);
        for (Map.Entry<Integer, Integer> target : device.getVersions().entrySet()) {
            versions.append(' ').append(target.getKey()).append('=')
                .append(VersionHelper.formatVersion(target.getValue()));
        }
        System.out.println(versions);
    }

    private void status(String id) {
        FirmwareManager manager = (FirmwareManager) ServerInfo.getInstance().getExtension(FirmwareManager.NAME);
        for (Object target : manager.getTargetList(id)) {
            int t = (Integer) target;
            System.out.println("target " + t + ": version " + version(manager.getTargetVersion(id, t))
                + ", pending " + version(manager.getTargetPendingVersion(id, t))
                + ", last update " + manager.getTargetLastUpdate(id, t));
        }
    }

    /** A version as x.y.z, and -1 (none known) or 0 (no upgrade) as they are. */
    private static String version(int version) {
        return version > 0 ? VersionHelper.formatVersion(version) : String.valueOf(version);
    }

    /** Prints each property of a bean; a list of beans one bean an item. */
    private static void print(Object bean, String indent) throws Exception {
        for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
            Object value = property.getReadMethod().invoke(bean);
            if (value instanceof List && !((List<?>) value).isEmpty() && !(((List<?>) value).get(0) instanceof String)) {
                System.out.println(indent + property.getName() + ":");
                for (Object item : (List<?>) value) {
                    System.out.println(indent + "-");
                    print(item, indent + "  ");
                }
            } else {
                System.out.println(indent + property.getName() + ": " + value);
            }
        }
    }

    /** The words of a line; a word in double quotes may hold spaces. */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher word = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (word.find()) {
            words.add(word.group(1) != null ? word.group(1) : word.group(2));
        }
        return words;
    }
}
