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
import org.robolectric.shadows.ShadowToast;

import com.connection.connect.ConnectionAddress;

import utils.ConfigFlag;

import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.PageSwiper;

import stub.ibkey.IbKeyServer;
import stub.push.PushServer;
import stub.server.TradingServer;

/**
 * The program's start (README): the trading, IB Key and push stand-ins and the cloud store from stubs/ on free ports
 * of this machine, the app's settings pointing at them, then the app on Robolectric, on a phone-sized screen, by its
 * launcher intent. Each line typed on standard input acts on the screen, then the screen's texts are printed (see
 * USAGE). The option --contract-details=1 replaces AppServicesImpl.USE_CONTRACT_DETAILS2 before the launch, so that a
 * contract opens the first contract details screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DeviceApp.class, shadows = ManagedDialogs.class, qualifiers = "w411dp-h891dp")
public class StartCommand {
    private static final String DETAILS_OPTION = "--contract-details=";
    private static final String USAGE = "? tap ID-OR-TEXT, type FIELD-ID TEXT, enter FIELD-ID, slide ID, scroll [up|left|right], push TITLE | TEXT,"
        + " ibkey-charge USER AMOUNT CURRENCY MERCHANT, ibkey-login USER, notification, back, show, shot FILE.png, wait, quit";

    public static void main(String[] args) {
        for (String arg : args) {
            if (arg.startsWith(DETAILS_OPTION)) {
                System.setProperty("start.contractDetails", arg.substring(DETAILS_OPTION.length()));
            }
        }
        Result result = JUnitCore.runClasses(StartCommand.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        TradingServer trading = new TradingServer(new File("stubs/data"), 0);
        trading.start();
        IbKeyServer ibKey = IbKeyServer.start();
        PushServer push = new PushServer(0, 1000, "stubs/data/gateway");
        new Thread(push).start();
        System.setProperty(ConnectionAddress.SETTING, "localhost:" + trading.getPort());
        System.setProperty("ibkey.port", String.valueOf(ibKey.getPort()));
        System.setProperty("atws.s3.endpoint", "http://localhost:" + trading.serveCloud().getPort());
        AppPersistentSettings.instance.setString("IB_PUSH_SERVER_HOST", "localhost:" + push.getPort());
        AppPersistentSettings.instance.setString("IB_PUSH_CLIENT_ID", AppPersistentSettings.instance.getInstanceId());
        if ("1".equals(System.getProperty("start.contractDetails"))) {
            AppServicesImpl.USE_CONTRACT_DETAILS2 = new ConfigFlag("UseContractDetails2", false);
        }
        // the watchlist's pages switch at once (Robolectric draws no view animation to its end)
        PageSwiper.setAnimationsEnabled(false);
        Screen screen = new Screen();
        screen.asDevice();
        screen.launch();
        System.out.print(screen.show());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int toasts = 0;
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "tap": screen.tap(line.trim().substring(4).trim()); break;
                    case "type": screen.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "enter": screen.enter(words[1]); break;
                    case "scroll": if (words.length > 1 && (words[1].equals("left") || words[1].equals("right"))) {
                            screen.scrollSideways(words[1].equals("right"));
                        } else {
                            screen.scroll(words.length < 2 || !words[1].equals("up"));
                        } break;
                    case "slide": screen.slide(line.trim().substring(5).trim()); break;
                    case "ibkey-charge": String[] charge = line.trim().split("\\s+", 5);
                        System.out.println("pushed: " + ibKey.pushCardCharge(charge[1], charge[4], charge[2], charge[3])); screen.settle(3000); break;
                    case "ibkey-login": System.out.println("pushed: " + ibKey.pushLogin(words[1])); screen.settle(3000); break;
                    case "notification": screen.openNotification(); break;
                    case "push": String[] message = line.trim().substring(4).split("\\|", 2);
                        push.sendMessage(message[0].trim(), message.length > 1 ? message[1].trim() : ""); screen.settle(5000); break;
                    case "back": screen.back(); break;
                    case "shot": screen.shot(words[1]); System.out.println("saved " + words[1]); break;
                    case "wait": for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) { screen.settle(500); } break;
                    case "show": case "": break;
                    default: System.out.println(USAGE);
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
            }
            System.out.print(screen.show());
        }
        screen.stopServices();
        push.close();
        ibKey.stop();
        trading.close();
    }
}
