package AlvoVik;

/**
 * A debit card tied to the IB Key, kept in the DEBIT_CARDS preference as [prn, locked].
 */
public class Account {
    public String prn;
    public boolean locked;

    public Account(String prn, boolean locked) {
        this.prn = prn;
        this.locked = locked;
    }
}
