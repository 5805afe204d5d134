/*
 * Mutable holder for client list criteria: a name, a balance code, and paging by the last shown
 * client name and a portion size. Each is* method reports whether its criterion is set, with null
 * or zero meaning unset, and clear resets everything and puts portion back to 15.
 */
package kz.bravevan.agent.filters;

public class ClientsFilter {

    public static final int CLIENTS_PORTION = 15;

    private String name;
    private String lastClientName;
    /**
     * Zero means no balance filter, which is what isBalanceCode tests.
     */
    private int balanceCode = 0;
    private long portion = CLIENTS_PORTION;

    /**
     * Returns the stored name unchanged; nothing here converts it to upper case.
     */
    public String getNameUppercase() {
        return name;
    }

    public void setNameUppercase(String name) {
        this.name = name;
    }

    public int getBalanceCode() {
        return balanceCode;
    }

    public void setBalanceCode(int balanceCode) {
        this.balanceCode = balanceCode;
    }

    public String getLastClientName() {
        return lastClientName;
    }

    public void setLastClientName(String lastClientName) {
        this.lastClientName = lastClientName;
    }

    public long getPortion() {
        return portion;
    }

    public void setPortion(long portion) {
        this.portion = portion;
    }

    public boolean isBalanceCode() {
        return balanceCode != 0;
    }

    public boolean isLastClient() {
        return lastClientName != null;
    }

    public boolean isName() {
        return name != null;
    }

    /**
     * Resets portion as well, so a custom portion size is lost on clear.
     */
    public void clear() {
        name = null;
        lastClientName = null;
        balanceCode = 0;
        portion = CLIENTS_PORTION;
    }
}
