package connection;

/**
 * Makes the parts the dispatcher needs for the data of a logged-in session.
 */
public class LoginController {

    public static Decompressor decompressor(byte[] data) {
        return new Decompressor(data);
    }
}
