package com.torravio.fin.template.enums;

/**
 * Named constants a template cell can use through FNCCONSTANTE and FNCPORCENTAJE: their type
 * ("B" a number, "S" a text) and value.
 */
public enum EnumTemplate {

    /**
     * Values are stored as strings and the type says how to read them: CIEN is the number 100,
     * while DEBITO is the text D.
     */
    CERO("B", "0"),
    UNO("B", "1"),
    CIEN("B", "100"),
    DEBITO("S", "D"),
    CREDITO("S", "C");

    private final String type;
    private final String value;

    EnumTemplate(String pType, String pValue) {
        this.type = pType;
        this.value = pValue;
    }

    /**
     * The constant of that name; an unknown name throws IllegalArgumentException.
     */
    public static EnumTemplate getEnumTemplate(String pName) {
        return EnumTemplate.valueOf(pName);
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
