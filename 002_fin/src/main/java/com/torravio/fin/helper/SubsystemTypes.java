/*
 * Maps each subsystem code to the class names that implement its per-subsystem roles and creates
 * those classes by reflection on demand. Each constant passes, in order, its code, provision
 * command, product account entity, subsystem data, consultant command, solicitude command,
 * approval command, regeneration command and provision template command, with null where the
 * subsystem has no such role. getSubsystemTypes turns a code such as "06" into LOAN. The instance
 * getters then load the named class and, except for the product account, build a new object with
 * its no-argument constructor on every call.
 */
package com.torravio.fin.helper;

public enum SubsystemTypes {
	
	/**
	 * Every code below is distinct, so a code resolves to at most one constant.
	 */
	CASH ("03",null,null,null,null,null,null,null,null),
	VIEW ("04","com.torravio.view.acco.Provision","com.torravio.hb.persistence.acco.view.Tviewaccount","com.torravio.view.common.ViewData","com.torravio.view.acco.overdraw.Consultant","com.torravio.view.solicitude.SolicitudeViewNormal","com.torravio.view.solicitude.ViewApproval",null,"com.torravio.view.acco.ProvisionTemplate"),
	TERM ("05","com.torravio.term.acco.Provision","com.torravio.hb.persistence.acco.term.Ttermaccount","com.torravio.term.common.TermData",null,"com.torravio.term.solicitude.SolicitudeTermNormal","com.torravio.term.solicitude.TermApproval","com.torravio.term.maintenance.RegenerationTable",null),
	LOAN ("06","com.torravio.loan.acco.Provision","com.torravio.hb.persistence.acco.loan.Tloanaccount","com.torravio.loan.common.LoanData",null,"com.torravio.loan.solicitude.SolicitudeNormal","com.torravio.loan.solicitude.LoanApproval","com.torravio.loan.maintenance.RegenerationTableLoan",null),
	CREDITLINE ("07",null,null,null,null,"com.torravio.creditline.solicitude.SolicitudeCreditLineNormal","com.torravio.creditline.solicitude.CreditLineApproval",null,null),
	WARRANTY ("09",null,null,null,null,null,null,null,null),
	COMEX ("10",null,null,null,null,"com.torravio.comex.solicitude.SolicitudeComexNormal","com.torravio.comex.solicitude.ForeignApproval",null,null),
	INVEST ("11","com.torravio.invest.acco.Provision","com.torravio.hb.persistence.invest.Tinvestmentaccount",null,null,null,null,"com.torravio.invest.helper.TableGenerator",null),
	ACCOUNTING ("12",null,null,null,null,null,null,null,null),
	DEBITCARD ("16",null,null,null,null,null,null,null,null),
	ASSETS ("14","com.torravio.fixedAssets.acco.Provision","com.torravio.hb.persistence.prod.Tactivefixedaccount",null,null,null,null,null,null),
	DEFERRED_CHARGES ("28","com.torravio.deferredcharges.acco.Provision","com.torravio.hb.persistence.prod.Tdeferredchargesaccount",null,null,null,null,null,null);
	
	/**
	 * Code matched by getSubsystemTypes; the other fields hold fully qualified class names or
	 * null.
	 */
	private String code;
	
	private String commandprovision;
	
	private String productAccount;

	private String subsystemData;
	
	private String commandConsultant;
	
	private String commandSolicitude; 
	
	private String commandApproval;
	
	private String commandRegeneration;
	
	private String commandProvisionTemplate;
	
	private SubsystemTypes(String pCode,String pCommandprovision,String pProductAccount,String pSubsystemData,String pCommandConsultant,String pCommandSolicitude,String pCommandApproval,String pCommandRegeneration,String pCommandProvisionTemplate ) {
		
		this.code = pCode;
		this.commandprovision = pCommandprovision;
		this.productAccount = pProductAccount;
		this.subsystemData = pSubsystemData;
		this.commandConsultant = pCommandConsultant;
		this.commandSolicitude = pCommandSolicitude;
		this.commandApproval = pCommandApproval;
		this.commandRegeneration = pCommandRegeneration;
		this.commandProvisionTemplate = pCommandProvisionTemplate;
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * Returns null when the subsystem names no provision command, e.g. CASH; otherwise a new
	 * instance per call.
	 */
	public CommandProvision getCommandprovisioninstance() throws Exception {
		if (this.commandprovision == null)
			return  null;
		else
			return (CommandProvision)Class.forName(this.commandprovision).newInstance();
	}
	
	/**
	 * Among the constants only VIEW names a template class, so every other subsystem gets null
	 * here.
	 */
	public CommandProvisionTemplate getCommandProvisionTemplateInstance() throws Exception {
		if (this.commandProvisionTemplate == null)
			return  null;
		else
			return (CommandProvisionTemplate)Class.forName(this.commandProvisionTemplate).newInstance();
	}
	
	/**
	 * Unlike the two getters above, this one has no null check, so it is meant only for a constant
	 * that names a consultant class, which among these is VIEW alone.
	 */
	public CommandConsultant getCommandConsultant() throws Exception {
		return (CommandConsultant)Class.forName(this.commandConsultant).newInstance();
	}
	
	
	/**
	 * Returns the Class object itself, not an instance, for use as an entity type.
	 */
	public Class getProductAccountinstance() throws Exception {
		
		return Class.forName(this.productAccount);
	}
	
	public SubsystemData getSubsystemDataInstance() throws Exception {
		
		return (SubsystemData)Class.forName(this.subsystemData).newInstance();
	}
	
	/**
	 * Scans every constant and keeps the one whose code equals pSubsystem; an unknown code such as
	 * "08" leaves btype null, and null is returned.
	 */
	public static SubsystemTypes getSubsystemTypes(String pSubsystem) throws Exception {
		
		SubsystemTypes [] bt = null;
		bt = SubsystemTypes.values();
		SubsystemTypes btype = null;
		for (SubsystemTypes obj : bt){
			if (obj.code.compareTo(pSubsystem) == 0)
				btype = obj;
		}
		return btype;
	}

	public String getCommandprovision() {
		return commandprovision;
	}

	public String getProductAccount() {
		return productAccount;
	}

	public String getcommandSolicitude() {
		return commandSolicitude;
	}

	public String getcommandApproval() {
		return commandApproval;
	}
	
	public String getcommandRegeneration() {
		return commandRegeneration;
	}
	
}
