package com.torravio.fin.template;

/**
 * Configuracion de los tipos de plantillas que soporta el core
 */
public enum TemplateModeTypes {
	NORMAL("00", "com.torravio.fin.template.process.TemplateNormalProcess"),
	GROUPS("01", "com.torravio.fin.template.process.TemplateGroupPorcess"),
	CONCEPT("02", "com.torravio.fin.template.process.TemplateConceptProcess");
	private String code;
	private String classTemplate;
	
	/**
	 * The class name is stored as text so the process class can be chosen from the mode code
	 * without a compile-time reference.
	 */
	private TemplateModeTypes(String code,String classTemplate){
		this.code=code;
		this.classTemplate=classTemplate;
	}
	
	/**
	 * Returns null, not an exception, when no constant has the given code; a null code throws
	 * NullPointerException from compareTo. If codes repeated, the last match would win.
	 */
	public static TemplateModeTypes getTemplateModeTypes(String code)
			throws Exception {
		final TemplateModeTypes types[] = values();
		TemplateModeTypes mode=null;
		for (TemplateModeTypes type : types){
			if (type.code.compareTo(code) == 0){
				mode=type;
			}
		}
		return mode;
	}
	
	public String getCode() {
		return code;
	}

	/**
	 * Changes the code for this constant in every place that uses it, because enum constants are
	 * shared.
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
