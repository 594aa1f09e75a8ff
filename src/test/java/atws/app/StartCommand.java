package atws.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.connection.connect.ConnectionAddress;

import stub.ibkey.IbKeyServer;
import stub.server.TradingServer;

/**
 * The program's start (README): the trading and IB Key stand-ins from stubs/ on free ports of this machine, the
 * app's settings pointing at them, then the app on Robolectric by its launcher intent. Each line typed on standard
 * input acts on the screen, then the screen's texts are printed:
 *   tap ID-OR-TEXT | type FIELD-ID TEXT | back | show | shot FILE.png | wait | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DeviceApp.class)
public class StartCommand {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartCommand.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        TradingServer trading = new TradingServer(new File("stubs/data"), 0);
        trading.start();
        IbKeyServer ibKey = IbKeyServer.start();
        System.setProperty(ConnectionAddress.SETTING, "localhost:" + trading.getPort());
        System.setProperty("ibkey.port", String.valueOf(ibKey.getPort()));
        Screen screen = new Screen();
        screen.launch();
        System.out.print(screen.show());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "tap": screen.tap(line.trim().substring(4).trim()); break;
                    case "type": screen.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "back": screen.back(); break;
                    case "shot": screen.shot(words[1]); System.out.println("saved " + words[1]); break;
                    case "wait": for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) { screen.settle(500); } break;
                    case "show": case "": break;
                    default: System.out.println("? tap ID-OR-TEXT | type FIELD-ID TEXT | back | show | shot FILE.png | wait | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            System.out.print(screen.show());
        }
        ibKey.stop();
        trading.close();
    }
}
