package amtb.han;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens SplashScreen as the launcher icon does and takes a user's steps, one a line,
 * from standard input (tap TEXT, type ID TEXT, swipe ID [back], back, restart, offline, online, show,
 * shot FILE.png, wait N, quit). When the app calls System.exit, the run ends there.
 * ./run starts it through JUnit; its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        Runtime.getRuntime().addShutdownHook(new Thread(System.out::flush));
        Host host = new Host();
        host.launch();
        host.pump(1000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "tap": host.tap(rest); break;
                    case "type": {
                        String[] idText = rest.split(" ", 2);
                        host.type(idText[0], idText.length > 1 ? idText[1] : "");
                        break;
                    }
                    case "swipe": {
                        String[] idWay = rest.split(" ", 2);
                        host.swipe(idWay[0], idWay.length > 1 && idWay[1].trim().equals("back"));
                        break;
                    }
                    case "back": host.back(); break;
                    case "restart": host.restart(); break;
                    case "offline": host.network(false); break;
                    case "online": host.network(true); break;
                    case "show": System.out.print(host.show()); break;
                    case "shot":
                        try {
                            host.shot(new File(rest));
                            System.out.println("saved " + rest);
                        } catch (Throwable e) {
                            System.out.println("cannot draw here: " + e);
                        }
                        break;
                    case "wait": host.pump((long) (Double.parseDouble(rest) * 1000)); break;
                    case "quit": return;
                    case "": break;
                    default: System.out.println("steps: tap TEXT, type ID TEXT, swipe ID [back], back, restart, offline, online, show, shot FILE.png, wait N, quit");
                }
            } catch (Throwable e) {
                System.out.println("! " + e.getMessage());
            }
            System.out.flush();
        }
    }
}
