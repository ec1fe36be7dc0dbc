package xmlserver;

import com.garnetor.strings.MarcosStrings;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XML server, which can't be had: Apache FtpServer on 127.0.0.1 serving a home
 * folder with the gcamversion folder in it, anonymous read, and the upload account with write.
 */
public class XmlServer {

    public static FtpServer start(File home, int port, String uploadPassword) throws FtpException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        serverFactory.addListener("default", listener.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user("anonymous", null, home, false));
        users.save(user(MarcosStrings.user, uploadPassword, home, true));
        serverFactory.setUserManager(users);

        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }

    private static BaseUser user(String name, String password, File home, boolean write) {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(home.getAbsolutePath());
        List<Authority> authorities = new ArrayList<Authority>();
        authorities.add(new ConcurrentLoginPermission(0, 0));
        if (write) authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        return user;
    }

    // for a try: serves stubs/xmlserver/home at MarcosStrings.port; the argument is the upload password
    public static void main(String[] args) throws FtpException {
        start(new File("stubs/xmlserver/home"), MarcosStrings.port, args.length > 0 ? args[0] : "");
        System.out.println("XML server on 127.0.0.1:" + MarcosStrings.port);
    }
}
