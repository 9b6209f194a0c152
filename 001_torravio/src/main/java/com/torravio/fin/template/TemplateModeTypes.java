/*
 * Maps a template mode code to the class name of the TemplateProcess that handles it; GROUPS and
 * CONCEPT share the group process class.
 */
package com.torravio.fin.template;

public enum TemplateModeTypes {

    NORMAL("NOR", "com.torravio.fin.template.process.TemplateNormalProcess"),
    GROUPS("GRP", "com.torravio.fin.template.process.TemplateGroupProcess"),
    CONCEPT("CON", "com.torravio.fin.template.process.TemplateGroupProcess");

    private String code;
    private String classTemplate;

    TemplateModeTypes(String code, String classTemplate) {
        this.code = code;
        this.classTemplate = classTemplate;
    }

    public static TemplateModeTypes getTemplateModeTypes(String code) throws Exception {
        TemplateModeTypes bt[] = null;
        bt = TemplateModeTypes.values();
        TemplateModeTypes btype = null;
        for (TemplateModeTypes obj : bt) {
            // Every constant is scanned without stopping and the last match is kept; an unknown
            // code returns null, and a null code makes compareTo throw.
            if (obj.code.compareTo(code) == 0) {
                btype = obj;
            }
        }
        return btype;
    }

    public String getCode() {
        return code;
    }

    /**
     * Setters change the shared enum constant, so every later lookup by any caller sees the new
     * value.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getClassTemplate() {
        return classTemplate;
    }

    public void setClassTemplate(String classTemplate) {
        this.classTemplate = classTemplate;
    }
}
