/*
 * Maps a two-digit code to the class name of a wildcard data template and finds the entry for a
 * given code.
 */
package com.torravio.fin.template.enums;

public enum EnumWildCard {

    WILD_CARD_TERM("05", "com.torravio.template.wildcard.term.DataTermTemplate"),
    WILD_CARD_LOAN("06", "com.torravio.template.wildcard.loan.DataLoanTemplate"),
    WILD_CARD_WARRANTY("09", "com.torravio.template.wildcard.warranty.DataWarrantyTemplate");
    private String code;
    private String command;

    private EnumWildCard(String pSubsystem, String pCommand) {
        this.code = pSubsystem;
        this.command = pCommand;
    }

    public static EnumWildCard getWildCardTemplate(String pCode) throws Exception {
        EnumWildCard[] enumWildCards = EnumWildCard.values();
        EnumWildCard btype = null;
        for (EnumWildCard obj : enumWildCards) {
            // Returns the first constant whose code equals pCode, for example "06" gives
            // WILD_CARD_LOAN; an unknown code returns null and a null code throws from compareTo.
            if (obj.code.compareTo(pCode) == 0) {
                btype = obj;
                break;
            }
        }
        return btype;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

}
