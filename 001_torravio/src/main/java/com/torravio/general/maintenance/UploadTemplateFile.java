/*
 * Loads a financial template for one subsystem, transaction and version, either from an uploaded
 * spreadsheet in the OLE2 (.xls) format or from the template already stored, and rewrites the item
 * definitions, item commands and transaction commands derived from it. executeNormal first
 * compares the request's template settings with the stored format. process then parses or loads
 * the template, and saveItemDefinition deletes and re-inserts the per-item rows. Finally the
 * spreadsheet and the XML source are saved and the related caches are cleared. The parsing methods
 * fill instance maps and lists (column headings, validation conditions, transaction commands,
 * item-command keys) that the later save steps read, so the order of calls matters.
 */
package com.torravio.general.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.template.TemplateModeTypes;
import com.torravio.hb.persistence.accounting.Taccountingcatalog;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.gene.Tconcept;
import com.torravio.hb.persistence.gene.Ttemplateformat;
import com.torravio.hb.persistence.gene.TtemplateformatKey;
import com.torravio.hb.persistence.gene.Txmltemplateformat;
import com.torravio.hb.persistence.gene.TxmltemplateformatKey;
import com.torravio.hb.persistence.trans.Tcommanditem;
import com.torravio.hb.persistence.trans.TcommanditemKey;
import com.torravio.hb.persistence.trans.Tcommandtransaction;
import com.torravio.hb.persistence.trans.TcommandtransactionKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.TitemdefinitionKey;
import com.torravio.hb.persistence.trans.Titemtransaction;
import com.torravio.hb.persistence.trans.TitemtransactionKey;
import com.torravio.hb.persistence.trans.Titemtransactionid;
import com.torravio.hb.persistence.trans.TitemtransactionidKey;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.rules.common.ConditionRuleValue;
import com.torravio.rules.helper.RuleHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carga de plantillas financieras 
 * 
 */
public class UploadTemplateFile extends MaintenanceCommand {

	private static final Logger log = LoggerFactory.getLogger(UploadTemplateFile.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Maps a column position in the second row of the template sheet to its trimmed heading;
	 * filled by managementHeadColumns and read for every item row by processItem.
	 */
	private Map<Integer, String> headsMap=new HashMap<Integer, String>();
	/**
	 * Maps each heading to the TItem property it sets, under keys of the form
	 * item.template.<heading>; a heading with no entry stops the upload in validFields.
	 */
	private Configuration itemProperties=PropertiesHandler.getConfig("templateitems");

	/**
	 * Joins the parts of the cache key that is cleaned after the upload.
	 */
	private static final String separator = "^";
	/**
	 * Category written for an item whose category is a function, and set on an item in concept
	 * mode when no category is found for its accounting code.
	 */
	private static final String CTOAUT = "CTOAUT";
	/**
	 * Balance group written for an item whose balance group is a function.
	 */
	private static String CTOAUT_BALANCE_GROUP="1";
	/**
	 * Sheet read for items; when it is absent, the first sheet is used.
	 */
	private static final String TEMPLATE = "template";
	/**
	 * Optional sheet holding the rule rows that decide which commands each item gets.
	 */
	private static final String VALIDATION_ITEM="validacionitems";
	/**
	 * Validation-sheet headings by column, kept in insertion order; addItemsCommands walks them in
	 * this order, so it also fixes the order of item commands.
	 */
	private Map<Integer, String> headsItemsList=new LinkedMap();
	/**
	 * Conditions built from the validation sheet; while empty, no item commands are computed and
	 * TCOMANDOSRUBRO is left as it is.
	 */
	private List<ConditionRuleValue> itemsCommandsList=new LinkedList<ConditionRuleValue>();
	/**
	 * Maps each transaction command to its one-letter type (I, P or F), in first-insertion order;
	 * a command met again for another item keeps a single entry.
	 */
	private Map<String, String> commandTransactionList=new LinkedMap();
	/**
	 * Keys of the form type.command.item already saved, so the same command is stored once per
	 * item.
	 */
	private List<String> uniqueItemKeyList=new LinkedList<String>();
	
	/**
	 * Native deletes that clear the previous definitions, item commands and transaction commands
	 * of a subsystem, transaction and version before new rows are inserted; all three take the
	 * same three named parameters through cleanItems.
	 */
	private static final String SQLQUERY_ITEMDEFINITION="delete TTRANSACCIONRUBROSDEFINICION titem where titem.csubsistema=:vcsubsistema and titem.ctransaccion=:vctransaccion and titem.versiontransaccion=:vversiontransaccion ";
	private static final String SQLQUERY_ITEMCOMMANDS="delete TCOMANDOSRUBRO titem where titem.csubsistema=:vcsubsistema and titem.ctransaccion=:vctransaccion and titem.versiontransaccion=:vversiontransaccion ";
	private static final String SQLQUERY_TRANSACTIONCOMMANDS="delete TCOMANDOSTRANSACCION titem where titem.csubsistema=:vcsubsistema and titem.ctransaccion=:vctransaccion and titem.versiontransaccion=:vversiontransaccion ";
	/**
	 * Finds a concept in a language; the expiry parameter is always bound to the default expiry
	 * timestamp.
	 */
	private static final String HQL_VERIFY_CONCEPT="from com.torravio.hb.persistence.gene.Tconcept tc where tc.pk.cconcepto=:vconcepto and tc.pk.fhasta=:vfhasta and tc.pk.cidioma=:vcidioma ";
	/**
	 * Categories in a balance group whose accounting code matches and that have an account
	 * structure; only the first one found is used.
	 */
	private static final String HQL_CATEGORY_BYCODE="select cat from com.torravio.hb.persistence.fin.Tcategorydetail  cat  where cat.pk.cgrupobalance = :balancegroup and cat.codigocontable=:vcodigocontable and cat.cestructuracuenta is not null ";
	/**
	 * Second lookup through the company's accounting catalog at the default expiry timestamp,
	 * joined to category details by category.
	 */
	private static final String HQL_CATALOG_BYCODE="select p from com.torravio.hb.persistence.accounting.Taccountingcatalog p, com.torravio.hb.persistence.fin.Tcategorydetail cat where cat.pk.categoria=p.categoria  and p.pk.cpersona_compania=:cio and p.categoria is not null and p.pk.codigocontable =:vcodigocontable and p.pk.fhasta=:vfhasta ";
	/**
	 * Returns the movement flag of an accounting code for a company; only "1" is accepted.
	 */
	private static final String HQL_ACCOUNTINGCODE="select cat.movimiento from Taccountingcatalog  cat  where cat.pk.codigocontable =:vcode and cat.pk.cpersona_compania =:vcompany ";
	private static final String HQL_CATEGORY="select cat from Tcategorydetail  cat  where cat.pk.categoria = :category and cat.pk.cgrupobalance = :balancegroup ";
	
	/**
	 * Reads the template settings from the request and compares each with the stored template
	 * format to decide whether it needs an update. It then processes the template and finally
	 * clears the caches that hold it. The new values are set on the format before process runs,
	 * because process reads the mode, reference and forcing flag from it.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {

		Table templateTable = pDetail.findTableByName("TFORMATOPLANTILLAXML");
		String adjustRound=pDetail.findFieldByNameCreate("AJUSTARDECIMALES").getStringValue();
		String subsystem = pDetail.findFieldByNameCreate("CSUBSISTEMA").getStringValue();
		String transaction = pDetail.findFieldByNameCreate("CTRANSACCION").getStringValue();
		String version = pDetail.findFieldByNameCreate("VERSIONTRANSACCION").getStringValue();
		String activate = pDetail.findFieldByNameCreate("ACTIVADO").getStringValue();
		String required= pDetail.findFieldByNameCreate("FORZARFINANCIERO").getStringValue();
		String mode = pDetail.findFieldByNameCreate("MODOEJECUCION").getStringValue();
		String cache = pDetail.findFieldByNameCreate("USARCACHE").getStringValue();
		String reference = pDetail.findFieldByNameCreate("REFERENCIA").getStringValue();
		// An empty or missing reference is kept as "" so that it compares equal to a stored null,
		// which is also mapped to "" below.
		reference=StringUtils.isEmpty(reference)?"":reference.trim();
		// Gets the current format row, or creates and saves a new one, so the flags below always
		// have an object to compare with.
		Ttemplateformat ttemplateformat = obtainTemplateFormat(subsystem,transaction, pDetail.getLanguage(), pDetail.getCompany(), version);
		boolean isUpdateFormat=false;
		// verifyUpdate is sticky: once any value differs, the flag stays true. Example: stored
		// activado "1" and request "0" give true, and the later equal values keep it true.
		isUpdateFormat=verifyUpdate(isUpdateFormat, activate,ttemplateformat.getActivado());
		isUpdateFormat=verifyUpdate(isUpdateFormat, required,ttemplateformat.getObligatorio());
		isUpdateFormat=verifyUpdate(isUpdateFormat, mode,ttemplateformat.getTipoejecucion());
		isUpdateFormat=verifyUpdate(isUpdateFormat, cache,ttemplateformat.getUsacache());
		isUpdateFormat=verifyUpdate(isUpdateFormat, reference,ttemplateformat.getReferencia()==null?"":ttemplateformat.getReferencia());
		ttemplateformat.setActivado(activate);
		ttemplateformat.setObligatorio(required);
		ttemplateformat.setTipoejecucion(mode);
		ttemplateformat.setUsacache(cache);
		ttemplateformat.setReferencia(reference);
		
		if (templateTable != null) {
			templateTable.setSpecial(true);
			// Solo se procesa el primer registro de la tabla
			Iterator iterator = templateTable.getRecords().iterator();
			if (iterator.hasNext()) {
				Record record = (Record) iterator.next();
				Object template = record.findFieldByName("PLANTILLA").getValue();				
				// The first record's subsystem, transaction and version replace the ones read from
				// the request fields above, so the cache key below is built from them.
				subsystem = (String)BeanManager.convertObject(record.findFieldByName("CSUBSISTEMA").getValue(), String.class);
				transaction = (String)BeanManager.convertObject(record.findFieldByName("CTRANSACCION").getValue(), String.class);
				version = (String)BeanManager.convertObject(record.findFieldByName("VERSIONTRANSACCION").getValue(), String.class);
				// A null result, from a missing template or a byte array or text of length 0 or 1, sends
				// process down the path that reads the stored template instead of a workbook.
				byte[] data = verifyNull(template);
				process(pDetail.getUser(), subsystem, transaction, pDetail.getLanguage(), pDetail.getCompany(), version, data,ttemplateformat.getTipoejecucion(),ttemplateformat.getReferencia(),ttemplateformat.getObligatorio(),adjustRound);
			}
		}else{
			// Without a template table, data is null, so the stored template is read again and
			// saved again with the new settings.
			process(pDetail.getUser(), subsystem, transaction, pDetail.getLanguage(), pDetail.getCompany(), version, null,ttemplateformat.getTipoejecucion(),ttemplateformat.getReferencia(),ttemplateformat.getObligatorio(),adjustRound);
		}
		// Example: subsystem 04, transaction 1001, version 01, language ES and company 2 give
		// 04^1001^01^ES^2.
		String key=subsystem+separator+transaction+separator+version+separator+pDetail.getLanguage()+separator+pDetail.getCompany();
		// Removes this key from mtemplatedetail and clears mtemplateitemTransaction in the
		// financial helper, then removes the key from mTemplateActivateList in the template
		// helper.
		cleanTemplateList(key, "com.torravio.fin.helper.FinancialHelper", "getInstance","mtemplatedetail","mtemplateitemTransaction");
		cleanTemplateList(key, "com.torravio.processor.helper.TemplateHelper", "getInstance","mTemplateActivateList",null);
		// Resets rule 335, the same rule addItemsCommands runs to turn a validation heading into a
		// command type and a command.
		RuleHelper.getInstance().cleanByRule(335);
		// The format is written only if one of the five values changed; otherwise the setters
		// above only put back the values it already had.
		if(isUpdateFormat){
			Helper.update(ttemplateformat);	
		}
		return pDetail;
	}
	
	/**
	 * Returns true once a change has been seen, or when the new value differs from the old one; a
	 * null old value counts as a change, because equals is called on the new value.
	 */
	private boolean verifyUpdate(boolean isUpdate, String pNewValue,String pOldValue){
		return isUpdate || !pNewValue.equals(pOldValue);
	}

	/**
	 * Looks up the format by language, company, subsystem, transaction, version and the default
	 * expiry timestamp; when none exists, a new one is created with the database timestamp and
	 * saved at once.
	 */
	private Ttemplateformat obtainTemplateFormat(String pSubsystem, String pTransaction, String pLanguage,Integer pCompany,String pVersionTransaction) throws Exception {
		TtemplateformatKey ttemplateformatkey = new TtemplateformatKey(pLanguage,pCompany, pSubsystem, pTransaction,pVersionTransaction, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Ttemplateformat ttemplateformat = (Ttemplateformat) Helper.getBean(Ttemplateformat.class, ttemplateformatkey);
		if(ttemplateformat==null){
			ttemplateformat = new Ttemplateformat(ttemplateformatkey, ApplicationDates.getDBTimestamp());
			Helper.save(ttemplateformat);
			
		}
		return ttemplateformat;
	}
	/**
	 * Procesa los items
	 * @param pSubsystem
	 * @param pTransaction
	 * @param pLanguage
	 * @param pCompany
	 * @param pVersion
	 * @param pData
	 * @throws Exception
	 */
	private void process(String user,String pSubsystem, String pTransaction, String pLanguage,Integer pCompany,String pVersion,byte[] pData ,String pMode,String pReference,String pForcingFinancial,String pAdjustRound) throws Exception {
		// The XML template row is fetched, or a new one is built with the key; it is saved only at
		// the end, after the item rows are rewritten.
		TxmltemplateformatKey tXmlTemplateFormatKey = new TxmltemplateformatKey(pLanguage,pCompany,pTransaction,pSubsystem, pVersion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Txmltemplateformat tXmlTemplateFormat=(Txmltemplateformat)Helper.getBean(Txmltemplateformat.class,tXmlTemplateFormatKey);
		if (tXmlTemplateFormat == null) {
			tXmlTemplateFormat = new Txmltemplateformat();
			tXmlTemplateFormat.setPk(tXmlTemplateFormatKey);
		}
		TDetail template=obtainXmlTemplate(pData,pSubsystem, pTransaction, pVersion,pCompany,pLanguage,pMode);
		// A null template means there was no spreadsheet and nothing stored for this transaction.
		if(template==null){
			throw new Exception("AÚN NO SE HA ASOCIADO UNA PLANTILLA FINANCIERA A LA TRANSACCION");
		}
		// These four values come from the template format and the request, not from the
		// spreadsheet, so they override whatever the parsed or stored template held before the XML
		// text is taken.
		template.setMode(pMode);
		template.setReferencedetail(pReference);
		template.setForcingFinancial(pForcingFinancial);
		template.setFixAdjustRound(pAdjustRound);
		// saveItemDefinition fills in missing item codes and destinations on the template's items
		// before the XML text is read from the same object.
		saveItemDefinition(template, pSubsystem, pTransaction, pVersion, pCompany,pLanguage);
		String xmlTemplate=template.getXmlData();
		// The spreadsheet blob is replaced only when a new one was uploaded; processing the stored
		// template again keeps the old blob.
		if (pData != null) {
			tXmlTemplateFormat.setPlantilla(Hibernate.getLobCreator(Helper.getSession()).createBlob(pData));
		}
		// The XML goes to bytes and back in UTF-8 both ways, so its text stays intact whatever the
		// platform default charset.
		tXmlTemplateFormat.setFuentexml(Hibernate.getLobCreator(Helper.getSession()).createClob(new String(xmlTemplate.getBytes(Charset.forName("UTF-8")), Charset.forName("UTF-8"))));
		tXmlTemplateFormat.setCusuario(user);
		Helper.saveOrUpdate(tXmlTemplateFormat);
		// Flushes so the deletes and inserts reach the database before executeNormal clears the
		// caches.
		Helper.flushTransaction();
	}

	/**
	 * Picks the sheet named template, falling back to the first sheet when it is missing or the
	 * lookup fails. It then reads rows in a fixed order through one iterator: the first row is the
	 * transaction check, the second holds the column headings, and each later row is an item.
	 */
	private TDetail obtainItemDefinitionXML(TDetail pTemplateDetail,HSSFWorkbook pWorkBook,String pSubsystem,String pTransaction,String pVersion,Integer pCompany,String pLaguage,String pMode)
			throws Exception {

		HSSFSheet sheetTemplate;
		try{
			sheetTemplate=pWorkBook.getSheet(TEMPLATE);
			if(sheetTemplate==null){
				sheetTemplate=pWorkBook.getSheetAt(0);
			}
		}catch (Exception e) {
			sheetTemplate=pWorkBook.getSheetAt(0);
		}

		// Both head methods take rows from this iterator, so they must run before the loop and in
		// this order; otherwise the first two rows would be read as items.
		Iterator<?> rowIteratorTemplate = sheetTemplate.rowIterator();
		managementHeadTemplate(pSubsystem, pTransaction, rowIteratorTemplate);
		managementHeadColumns(rowIteratorTemplate);
		while (rowIteratorTemplate.hasNext()) {
			HSSFRow rowTemplate = (HSSFRow) rowIteratorTemplate.next();
			processItem(rowTemplate, pTemplateDetail, pSubsystem, pTransaction,pVersion,pCompany,pLaguage,pMode);
		}
		return pTemplateDetail;
	}
	
	/**
	 * Deletes the definition rows, and the item commands when the validation sheet gave
	 * conditions. It then inserts a definition row and the item commands for each item, and
	 * finally replaces the transaction commands gathered along the way.
	 */
	private void saveItemDefinition(TDetail pTemplateDetail,String pSubsystem,String pTransaction,String pVersion,Integer pCompany,String pLanguage)throws Exception{
		cleanItems(SQLQUERY_ITEMDEFINITION, pSubsystem, pTransaction, pVersion);
		cleanCommandsItems(pSubsystem, pTransaction, pVersion);
		int sequence=0;
		for (TItem itemDetail : pTemplateDetail.getTItems()) {
			sequence++;
			// Items alternate by position: the first is D, the second C, the third D; this side is
			// used only when the item's own debit/credit value is a function.
			String debitCredit=(sequence%2==0)?"C":"D";
			itemDetail.setDestinationsubsystem(StringUtils.isEmpty(itemDetail.getDestinationsubsystem())?pSubsystem:itemDetail.getDestinationsubsystem());
			itemDetail.setDestinationtransaction(StringUtils.isEmpty(itemDetail.getDestinationtransaction())?pTransaction:itemDetail.getDestinationtransaction());
			// An item without a code takes its one-based position; for example, the third item
			// gets 3.
			itemDetail.setCode(itemDetail.getCode()==null?sequence:itemDetail.getCode().intValue());
			TitemtransactionKey titemtransactionKey = new TitemtransactionKey(pLanguage, pSubsystem, pTransaction,pVersion,itemDetail.getCode(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Titemtransaction titemtransaction = (Titemtransaction) Helper.getBean(Titemtransaction.class, titemtransactionKey);
			if (titemtransaction == null) {
				// A new item transaction gets the description in its constructor, but new and
				// existing rows alike then take the item description, receipt description and
				// acronym from the template.
				titemtransaction = new Titemtransaction(titemtransactionKey, ApplicationDates.getDBTimestamp(),itemDetail.getDescription());
			} 
			titemtransaction.setDescripcion(itemDetail.getDescriptionitem());
			titemtransaction.setDescripcionrecibo(itemDetail.getReceivedescription());
			titemtransaction.setSiglas(itemDetail.getAcronym());
			Helper.saveOrUpdate(titemtransaction);
			saveItemsId(pSubsystem, pTransaction, itemDetail.getDestinationsubsystem(), itemDetail.getDestinationtransaction(),pVersion,itemDetail.getCode());
			TitemdefinitionKey titemkey = new TitemdefinitionKey(pSubsystem, pTransaction,pVersion, itemDetail.getCode());
			boolean isCategoryFunction=isFunction(itemDetail.getCategory());
			boolean isBalaceGroupFunction=isFunction(itemDetail.getBalancegroup());
			// Function values (starting with FNC) are not stored: the category becomes CTOAUT and
			// the balance group "1".
			Titemdefinition itemDefinition = new Titemdefinition(titemkey, isCategoryFunction?CTOAUT:itemDetail.getCategory(), isBalaceGroupFunction?CTOAUT_BALANCE_GROUP:itemDetail.getBalancegroup(), pCompany, itemDetail.getDebitcredit(), "1");
			itemDefinition.setRubro_par(itemDetail.getPairitem());
			itemDefinition.setRubro_padre(itemDetail.getParentitem());
			itemDefinition.setRubro_asociado(itemDetail.getAssociateitem());
			itemDefinition.setOcultaestadodecuenta(itemDetail.getHiddenaccount());
			// A concept given as a function is stored as null.
			if(isFunction(itemDetail.getConcept())){
				itemDefinition.setCconcepto(null);	
			}else{
				itemDefinition.setCconcepto(itemDetail.getConcept());
			}
			itemDefinition.setAfectacajamultiple("0");
			if(isFunction(itemDetail.getDebitcredit())){
				itemDefinition.setDebitocredito(debitCredit);
			}
			Helper.save(itemDefinition);
			// Runs after the definition is saved and after the code is set, since the code is one
			// of the rule parameters and part of the item-command key.
			addItemsCommands(itemDetail);
		}
		// Transaction commands are collected while the items are processed, so their table is
		// cleared and refilled only after the loop; when none were collected, the existing rows
		// stay.
		cleanCommandsTransaction(pSubsystem, pTransaction, pVersion);
		addTransactionCommands(pSubsystem,pTransaction,pVersion);
	}
	
	/**
	 * Registers the destination's item id when an item posts to another transaction than the one
	 * being loaded. The test compares subsystem and transaction joined together. An existing id
	 * row is left as it is.
	 */
	private void saveItemsId(String pSubsystem,String pTransaction,String pDSubsystem,String pDTransaction,String pVersion,Integer pItem)throws Exception{
		if(pSubsystem.concat(pTransaction).compareTo(pDSubsystem.concat(pDTransaction))!=0){
			TitemtransactionidKey titemidkey=new TitemtransactionidKey(pDSubsystem, pDTransaction,pVersion, pItem);
			Titemtransactionid titemid=(Titemtransactionid)Helper.getBean(Titemtransactionid.class,titemidkey);
			if(titemid==null){
				titemid=new Titemtransactionid(titemidkey);
				Helper.save(titemid);
			}
		}
	}
	
	/**
	 * Saves the collected transaction commands numbered from 1 in map order, using the same number
	 * for the key and orden; for example, two commands get 1 and 2.
	 */
	private void addTransactionCommands(String pSubsystem,String pTransaction,String pVersion)throws Exception{
		Integer sequence=0;
		for (String command : commandTransactionList.keySet()) {
			TcommandtransactionKey tcommandtransactionKey=new TcommandtransactionKey(pSubsystem, pTransaction,pVersion, sequence+1);
			Tcommandtransaction tcommandtransaction=new Tcommandtransaction(tcommandtransactionKey, commandTransactionList.get(command), command, "FIN");
			tcommandtransaction.setOrden(sequence+1);
			Helper.save(tcommandtransaction);
			sequence++;
		}
	}

	/**
	 * Adiciona los comandos de item
	 * @param pItemTemplate
	 * @throws Exception
	 */
	private void addItemsCommands(TItem pItemTemplate)throws Exception{
		// Evaluates the validation conditions once per item, with its category, debit/credit,
		// code, group and concept. Each heading whose result is "1" is then looked up in rule 335
		// by FILTRO to get a command type and a command. sequence counts only matching headings,
		// starts at 0 for each item, and becomes the command order plus one.
		if(!itemsCommandsList.isEmpty()){
			Map<String, Object> parameters=new HashMap<String, Object>();
			parameters.put("CATEGORIA", pItemTemplate.getCategory());
			parameters.put("DEBITOCREDITO", pItemTemplate.getDebitcredit());
			parameters.put("RUBRO", pItemTemplate.getCode());
			parameters.put("GRUPO", pItemTemplate.getGroup());
			parameters.put("CONCEPTO", pItemTemplate.getConcept());
			Map<String, Object> results=RuleHelper.getInstance().executeRule(itemsCommandsList, parameters);
			int sequence=0;
			for (Integer itemsKey : headsItemsList.keySet()) {
				String key=headsItemsList.get(itemsKey);
				// Results are cast to String; a heading missing from the results gives null and is
				// skipped.
				String value=(String)results.get(key);				
				if(value!=null && value.compareTo("1")==0){
					Map<String, Object> parametersCommands=new HashMap<String, Object>();
					parametersCommands.put("FILTRO", key);
					Map<String, Object> resultsCommand=com.torravio.rules.helper.RuleHelper.getInstance().executeRule(335, parametersCommands);
					String typeCommand=(String) resultsCommand.get("TIPO");
					String command=(String) resultsCommand.get("COMANDO");
					// Uses the item's own subsystem, transaction and version, which processItem
					// sets to the loaded ones when blank.
					addTypeCommandItem(pItemTemplate.getSubsystem(),pItemTemplate.getCtransaction(),pItemTemplate.getVersion(),pItemTemplate.getCode(),sequence,typeCommand,command,key);
					sequence++;
				}
			}
		}
	}
	/**
	 * Adiciona el comando como comando de item o como comando de transaccion segun su tipo
	 * @param pSubsystem
	 * @param pTransaction
	 * @param pVersion
	 * @param pItem
	 * @param pSequence
	 * @param pType
	 * @param pCommand
	 * @param pFilter
	 * @throws Exception
	 */
	private void addTypeCommandItem(String pSubsystem,String pTransaction,String pVersion,Integer pItem,Integer pSequence,String pType,String pCommand,String pFilter)throws Exception{
		// Trims the type and rejects unknown types before choosing a path. ValidateItem and
		// CommandItem become item-command rows, with validacion "1" only for ValidateItem. The
		// three transaction command types are shortened to I, P or F and kept for
		// addTransactionCommands. Example: EndTransactionCommand with command X stores X with F.
		pType=pType.trim();
		validateTypeCommand(pType,pFilter);
		if(pType.compareTo("com.torravio.fin.helper.ValidateItem")==0 || pType.compareTo("com.torravio.fin.helper.CommandItem")==0){
			String itemsKey=pType.concat(".").concat(pCommand).concat(".").concat(String.valueOf(pItem));
			// A repeated type, command and item is saved once; the caller still advances the
			// sequence, so orden can skip numbers.
			if(!uniqueItemKeyList.contains(itemsKey)){
				uniqueItemKeyList.add(itemsKey);
				TcommanditemKey titemkey=new TcommanditemKey(pSubsystem, pTransaction,pVersion, pItem, pSequence+1);
				Tcommanditem itemcommand=new Tcommanditem(titemkey);
				itemcommand.setComando(pCommand);
				itemcommand.setValidacion(pType.compareTo("com.torravio.fin.helper.ValidateItem")==0?"1":"0");
				itemcommand.setOrden(pSequence+1);
				itemcommand.setTipocomando("FIN");
				Helper.save(itemcommand);
			}
		}else{
			pType=pType.replaceAll("com.torravio.fin.helper.ProcessTransactionCommand", "P");
			pType=pType.replaceAll("com.torravio.fin.helper.EndTransactionCommand", "F");
			pType=pType.replaceAll("com.torravio.fin.helper.BeginTransactionCommand", "I");
			commandTransactionList.put(pCommand, pType);
		}
	}

	/**
	 * Valida que el tipo de comando sea uno de los tipos soportados
	 * @param pValidCommand
	 * @param pFilter
	 */
	private void validateTypeCommand(String pValidCommand,String pFilter){
		// Each supported class name is replaced with "1", so only a value that is exactly one
		// supported name ends as "1". Example: the full name of CommandItem gives "1" and passes;
		// any other text, or two names together ("11"), raises RUL010 with the type and the filter
		// heading.
		String command=pValidCommand.replace("com.torravio.fin.helper.BeginTransactionCommand", "1");
		command=command.replace("com.torravio.fin.helper.ProcessTransactionCommand", "1");
		command=command.replace("com.torravio.fin.helper.EndTransactionCommand", "1");
		command=command.replace("com.torravio.fin.helper.ValidateItem", "1");
		command=command.replace("com.torravio.fin.helper.CommandItem", "1");		
		if(command.compareTo("1")!=0){
			throw new TorravioException("RUL010", "NO EXISTE EL TIPO DE COMANDO {0} PARA EL FILTRO {1}",pValidCommand,pFilter);
		}
	}

	/**
	 * Consulta para limpiar
	 * @param pSqlRequest
	 * @param pSubsystem
	 * @param pTransaction
	 * @param pVersion
	 */
	private void cleanItems(String pSqlRequest,String pSubsystem,String pTransaction,String pVersion) {
		// Runs one of the native delete statements with subsystem, transaction and version bound
		// to its three named parameters.
		SQLQuery sqlquery=Helper.createSQLQuery(pSqlRequest);
		sqlquery.setString("vcsubsistema", pSubsystem);
		sqlquery.setString("vctransaccion", pTransaction);
		sqlquery.setString("vversiontransaccion", pVersion);
		sqlquery.executeUpdate();
	}
	
	/**
	 * Limpiar la tabla TCOMANDOSRUBRO por subsystem,transaccion y version
	 * @param pSubsystem
	 * @param pTransaction
	 * @param pVersion
	 */
	private void cleanCommandsItems(String pSubsystem,String pTransaction,String pVersion) {
		// Item commands are deleted only when the validation sheet produced conditions, so an
		// upload without that sheet, or processing the stored template again, keeps the previous
		// item commands.
		if(!itemsCommandsList.isEmpty()){
			cleanItems(SQLQUERY_ITEMCOMMANDS, pSubsystem, pTransaction, pVersion);
		}
	}
	
	/**
	 * Limpiar la tabla TCOMANDOSTRANSACCION por subsystem,transaccion y version
	 * @param pSubsystem
	 * @param pTransaction
	 * @param pVersion
	 */
	private void cleanCommandsTransaction(String pSubsystem,String pTransaction,String pVersion) {
		// Cleared only when new transaction commands were gathered; otherwise the existing ones
		// stay.
		if(!commandTransactionList.isEmpty()){
			cleanItems(SQLQUERY_TRANSACTIONCOMMANDS, pSubsystem, pTransaction, pVersion);
		}
	}
	

	private TDetail obtainXmlTemplate(byte[] pData,String pSubsystem,String pTransaction,String pVersion,Integer pCompany,String pLanguage,String pMode)throws Exception{
		TDetail detail=null;
		// Uploaded bytes are read as an OLE2 workbook. Items are parsed first and the validation
		// sheet after, which must still happen before saveItemDefinition uses the conditions.
		if(pData!=null){
			detail=new TDetail();
			InputStream is=new ByteArrayInputStream(pData);			
			POIFSFileSystem fSFileSystem=new POIFSFileSystem(is);			
			HSSFWorkbook workbook=new HSSFWorkbook(fSFileSystem);
			detail=obtainItemDefinitionXML(detail, workbook, pSubsystem, pTransaction, pVersion, pCompany,pLanguage,pMode);
			verifyValidateItems(workbook);
		}
		else{
			// Without bytes, the template already stored for the transaction comes from the
			// financial helper, and no validation sheet is read.
			detail=FinancialHelper.getInstance().obtainTemplete(pSubsystem, pTransaction, pVersion, pLanguage, pCompany);
		}
		return detail;

	}
	
	
	/**
	 * Reads the optional validation sheet: row one gives the headings, row two each column's type,
	 * and each later row builds conditions numbered from 0. The first two rows are read without a
	 * hasNext check, so the sheet needs both header rows.
	 */
	private void verifyValidateItems(HSSFWorkbook pWorkbook){
		HSSFSheet sheet=pWorkbook.getSheet(VALIDATION_ITEM);
		if(sheet!=null){
			Iterator<?> rowIterator=sheet.rowIterator();
			HSSFRow headItems=(HSSFRow) rowIterator.next();
			addHeadsColumnsItems(headItems);
			HSSFRow type= (HSSFRow) rowIterator.next();
			int sequence=0;
			while(rowIterator.hasNext()){
				HSSFRow values=(HSSFRow) rowIterator.next();
				addConditionType(headsItemsList, type, values, sequence);
				sequence++;
			}
		}
	}

	
	/**
	 * Headings must be text cells; any other type raises RULE-007 reporting row 1 and the
	 * one-based column. Keys count the cells the row iterator returns, starting at 0.
	 */
	private void addHeadsColumnsItems(HSSFRow pHead){
		Integer column=0;
		Iterator<?> cellHeadIterator=pHead.cellIterator();
		while(cellHeadIterator.hasNext()){			
			HSSFCell cell=(HSSFCell) cellHeadIterator.next();
			String value=obtenerValorCeldaDatos(cell, 1, column+1);
			headsItemsList.put(column, value);
			column++;
		}
	}
	
	/**
	 * Pairs each heading column with its type cell and with the value cell of this row.
	 */
	private void addConditionType(Map<Integer, String> pHead,HSSFRow pType,HSSFRow pValues,int pSequence){
		for (Integer sequenceColumn : pHead.keySet()) {
			HSSFCell cellValue=pValues.getCell(sequenceColumn);
			String cellHead=pHead.get(sequenceColumn);
			HSSFCell cellType=pType.getCell(sequenceColumn);
			processCell(cellHead, cellType, cellValue,pSequence,sequenceColumn);
		}
	}
	
	
	/**
	 * Type cells must be text and pass RuleHelper's type check. A RESULTADO cell must be empty, 0
	 * or 1, else RUL011 names the heading and the one-based row. A RESULTADO of 1, or any
	 * CONDICION, becomes a condition, with an empty value stored as null. Example: heading VALIDA,
	 * type RESULTADO, numeric value 1.0 becomes "1" and is added.
	 */
	private void processCell(String pHead,HSSFCell pCellType,HSSFCell pCellValue,Integer pSequence,Integer sequenceColumn){
		String type=obtenerValorCeldaDatos(pCellType, 2, sequenceColumn);
		type=type.trim();
		RuleHelper.getInstance().validateType(type);
		String value=obtenerValorCeldaDatos(pCellValue, pHead,sequenceColumn);
		// The value overload returns "" rather than null for a missing cell, so a missing
		// RESULTADO cell counts as empty and adds nothing.
		if(type.compareTo("RESULTADO")==0 && (value ==null || (value!=null && (value.compareTo("1")!=0 && value.compareTo("0")!=0 && value.compareTo("")!=0))))
			throw new TorravioException("RUL011", "VALOR DE LA COLUMNA {0} FILA {1} DEBE SER {2}",pHead,pSequence+1,"VACIO, 0 o 1");
		else if((type.compareTo("RESULTADO")==0 && value.compareTo("1")==0) || type.compareTo("CONDICION")==0){
			value=(value!=null && value.compareTo("")==0)?null:value;
			ConditionRuleValue condition=new ConditionRuleValue("VALIDACIÖN DE ITEMS", pSequence, pHead,"=" ,type, "S",value);
			itemsCommandsList.add(condition);
		}
	}
	/**
	 * Procesa la fila del item
	 * @param pRow
	 * @param pDetail
	 * @param pSubsystem
	 * @param pTransaction
	 * @param pLanguage
	 * @throws Exception
	 */
	private void processItem(HSSFRow pRow, TDetail pDetail, String pSubsystem,String pTransaction,String pVersion,Integer pCompany,String pLanguage,String pMode) throws Exception {
		// Maps each headed column of the row onto a TItem through the properties file, and skips
		// the row when no cell had data. A kept item has its accounting code, category and concept
		// checked unless they are functions. Its missing subsystem, transaction and version are
		// filled from the loaded ones, and its two descriptions are filled from each other.
		boolean validItem=false;
		TItem item = new TItem();
		for (Integer key : headsMap.keySet()) {
			HSSFCell cell = pRow.getCell(key);
			String data = manageData(cell);
			if(StringUtils.isNotEmpty(data))
				data = data.trim();
			String column = headsMap.get(key);
			// A cell is handled when it has data or a heading; data under a blank heading raises
			// RUL007, and a heading missing from templateitems raises RUL001.
			boolean isProcess=isProcess(data,column);
			if (isProcess) {
				validateEmptyField(data, column, key);				
				String columnName = itemProperties.getString("item.template."+ column, null);
				validFields(column, columnName);
				BeanManager.setBeanAttributeValue(item, columnName, data);				
				if(StringUtils.isNotEmpty(data)){
					validItem=true;
				}
			}
		}
		if(validItem){
			// The accounting code is validated and used to find a category only when it is not a
			// function.
			boolean isFunction=isFunction(item.getAccountingcode());
			if(!isFunction){
				validateAccountingCode(item.getAccountingcode(), pCompany);
				addCategoryByAccountingCode(pMode, item,pCompany);
			}
			// The category is checked after the lookup above, so a category found from the
			// accounting code is checked too.
			isFunction=isFunction(item.getCategory());
			if(!isFunction){
				validateCategory(item.getCategory(), item.getBalancegroup());
			}
			verifySubsystem(item, pSubsystem);
			verifyTransaction(item, pTransaction);
			verifyVersion(item, pVersion);
			// Either description is enough: an empty item description takes the general one, the
			// result is then required (RUL006 with the one-based row), and an empty general
			// description takes the item one.
			if(StringUtils.isEmpty(item.getDescriptionitem())){
				item.setDescriptionitem(item.getDescription());
			}
			verifyNullValue(item.getDescriptionitem(), "DESCRIPCIONRUBRO",pRow.getRowNum());
			if(StringUtils.isEmpty(item.getDescription())){
				item.setDescription(item.getDescriptionitem());
			}
			if(!isFunction(item.getConcept())){
				verifyConcept(item.getConcept(), pLanguage);
			}
			// Checks the destination with the item's version, which was already filled in above.
			verifyDestinationTransaction(item.getDestinationsubsystem(), item.getDestinationtransaction(), item.getVersion());
			verifyGroupType(item.getItemtype(), pRow.getRowNum());
			pDetail.addItem(item);
			}
	}
	
	
	/**
	 * Only a type with an opening parenthesis after its first character is checked: its
	 * upper-cased prefix must be LISTA. Example: lista(a,b) passes and TABLA(x) raises TMP995; a
	 * type without a parenthesis passes unchecked.
	 */
	private void verifyGroupType(String pItemType,int pRow){
		String type;
		if(StringUtils.isNotEmpty(pItemType)){
			type=pItemType;
			if(type.indexOf("(")>0){
				type=type.substring(0, type.indexOf("(")).toUpperCase();
				type=type.replaceAll("LISTA", "1");
				if(!"1".equals(type)){
					throw new TorravioException("TMP995", "EL TIPO {0} DE LA COLUMNA {1} FILA {2} NO ES VÁLIDO, VALORES ACEPTADOS EN ESTA COLUMNA(LISTA)",type,"TIPOITEM",pRow+1);
				}
			}
		}
	}
	
	/**
	 * A value is a function when it starts with FNC; null or empty never is.
	 */
	private boolean isFunction(String pColumn){
		return StringUtils.isNotEmpty(pColumn) && pColumn.startsWith("FNC");
	}


	/**
	 * Verifica las transacciones destinos
	 * @param pSubsystem
	 * @param pTransaction
	 * @param pVersion
	 */
	private void verifyDestinationTransaction(String pSubsystem,String pTransaction,String pVersion){
		// Checked only when both destination subsystem and destination transaction are present.
		if(StringUtils.isNotEmpty(pSubsystem) && StringUtils.isNotEmpty(pTransaction)){
			TransactionidKey transactionidkey=new TransactionidKey(pSubsystem, pTransaction,pVersion);
			Transactionid transactionid=(Transactionid)Helper.getBean(Transactionid.class,transactionidkey);
			if(transactionid==null){
				throw new TorravioException("RUL001", "SUBSISTEMA {0} TRANSACCIÓN {1} VERSIÓN {2} NO ESTÁ PARAMETRIZADO",pSubsystem,pTransaction,pVersion);
			}
		}
	}
	
	
	/**
	 * Validar los campos contra item properties
	 * @param pField
	 * @param pValue
	 * @throws Exception
	 */
	private void validFields(String pField,String pValue)throws Exception{
		if(StringUtils.isEmpty(pValue)){
			throw new TorravioException("RUL001", "LA COLUMNA {0} NO FORMA PARTE DE UN NOMBRE DE ITEM VÁLIDO, REVISAR EL ARCHIVO TEMPLATEITEMS.PROPERTIES",pField);
		}
	}
	
	/**
	 * Validar los concepto si existen en la tabla definida
	 * @param pConcept
	 * @param pLanguage
	 */
	private void verifyConcept(String pConcept,String pLanguage){
		// An empty concept is accepted without a lookup; any other concept must exist in the given
		// language, else TEMP001.
		if(pConcept.compareTo("")!=0){
			UtilHB utilHB=new UtilHB();
			utilHB.setSentence(HQL_VERIFY_CONCEPT);
			utilHB.setString("vconcepto", pConcept);
			utilHB.setString("vcidioma", pLanguage);
			utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tconcept tconcept=(Tconcept)utilHB.getObject();
			if(tconcept==null){
				throw new TorravioException("TEMP001", "CONCEPTO {0} NO SE ENCUENTRA DEFINIDO EN LA TABLA TCONCEPTOS",pConcept);
			}
		}
	}
	/**
	 * Valida la categoria definida si existe por codigo contable
	 * @param pMode
	 * @param pItem
	 * @param pCompany
	 */
	private void addCategoryByAccountingCode(String pMode, TItem pItem,Integer pCompany) {
		// Runs only when the item has no category but has an accounting code. It first tries
		// category details in the item's balance group, then the company catalog. In concept mode
		// an unmatched code gets CTOAUT; in other modes it raises GEN112.
		if (pItem.getCategory().compareTo("") == 0 && pItem.getAccountingcode().compareTo("") != 0) {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CATEGORY_BYCODE);
			utilHB.setString("vcodigocontable", pItem.getAccountingcode());
			utilHB.setString("balancegroup", pItem.getBalancegroup());
			List<Tcategorydetail> categoryDetailList = utilHB.getList(false);
			if (!categoryDetailList.isEmpty()) {
				pItem.setCategory(categoryDetailList.get(0).getPk().getCategoria());
			} else {
				addCategoryByCatalog(pMode, pItem, pCompany);
			}
		}
	}
	
	/**
	 * Valida la categoria si existe por catalogo contable
	 * @param pMode
	 * @param pItem
	 * @param pCompany
	 */
	private void addCategoryByCatalog(String pMode,TItem pItem,Integer pCompany){
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_CATALOG_BYCODE);
		utilHB.setInteger("cio", pCompany);
		utilHB.setString("vcodigocontable", pItem.getAccountingcode());
		utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		List<Taccountingcatalog> taccountingcatalogList=utilHB.getList(false);
		if(!taccountingcatalogList.isEmpty()){
			// When several catalog rows match, the first row's category is taken.
			pItem.setCategory(taccountingcatalogList.get(0).getCategoria());
		}
		else{
			if(pMode.compareTo(TemplateModeTypes.CONCEPT.getCode())!=0){
				throw new TorravioException("GEN112", "SE REQUIERE DEFINICION DE CATEGORIA EN TCATEGORIASDETALLE PARA EL CÓDIGO CONTABLE {0}",pItem.getAccountingcode());
			}
			else{
				pItem.setCategory(CTOAUT);
			}
		}
	}

	/***
	 * Valida si el codigo contable existe y si es de movimiento
	 * @param pCode
	 * @param pCompany
	 */
	private void validateAccountingCode(String pCode,Integer pCompany){
		// A blank code is skipped. The query returns movement flags; no row, or a first value
		// other than "1", raises CTA051.
		if(pCode.trim().compareTo("")!=0){
			UtilHB utilHB=new UtilHB();
			utilHB.setSentence(HQL_ACCOUNTINGCODE);
			utilHB.setString("vcode",pCode);
			utilHB.setInteger("vcompany", pCompany);
			utilHB.setReadonly(true);
			List<Object[]> lobject=utilHB.getList(false);
			if(lobject==null || lobject.isEmpty()){
				throw new TorravioException("CTA051", "EL CÓDIGO CONTABLE {0} NO ES DE MOVIMIENTO",pCode);
			}else{
				String isMovement=(String)BeanManager.convertObject(lobject.get(0),String.class);
				if(!"1".equals(isMovement)){
					throw new TorravioException("CTA051", "EL CÓDIGO CONTABLE {0} NO ES DE MOVIMIENTO",pCode);
				}
			}
		}
	}
	
	/**
	 * Verificar el subsistema Si esta vacio asigna el formulario
	 * @param pItem
	 * @param pSubsystem
	 */
	private void verifySubsystem(TItem pItem,String pSubsystem){
		// A blank item subsystem falls back to the loaded one; transaction and version below
		// follow the same rule.
		if(StringUtils.isEmpty(pItem.getSubsystem())){
			pItem.setSubsystem(pSubsystem);
		}
	}

	/**
	 * Verificar la transaccion Si esta vacio asigna el formulario
	 * @param pItem
	 * @param pTransaction
	 */
	private void verifyTransaction(TItem pItem,String pTransaction){
		if(StringUtils.isEmpty(pItem.getCtransaction())){
			pItem.setCtransaction(pTransaction);
		}
	}
	
	/**
	 * Verificar la version Si esta vacio asigna el formulario
	 * @param pItem
	 * @param pVersion
	 */
	private void verifyVersion(TItem pItem,String pVersion){
		if(StringUtils.isEmpty(pItem.getVersion())){
			pItem.setVersion(pVersion);
		}
	}
	/**
	 *  Verificar campos que no esten vacios 
	 * @param pValue
	 * @param pColumn
	 * @param pRow
	 */
	private void verifyNullValue(String pValue,String pColumn,int pRow){
		// pRow is zero-based, so the message shows it plus one.
		if(StringUtils.isEmpty(pValue)){
			throw new TorravioException("RUL006", "CAMPO: \"{0}\" FILA: \"{1}\" NO ENVIADO EN LA PLANTILLA, POR FAVOR AGREGAR A LA PLANTILLA",new Object [] {pColumn,(pRow+1)});
		}
	}
	
	/**
	 * Verifica que los valores enviados no esten vacios
	 * @param pData
	 * @param pColumn
	 * @return
	 */
	private boolean isProcess(String pData,String pColumn){
		// True when either the data or the heading is present; a cell with neither is ignored.
		return StringUtils.isNotEmpty(pData) || StringUtils.isNotEmpty(pColumn);
	}
	
	/**
	 * Si el campo tiene un valor y la columna no tiene nombre envia una excepción
	 * @param pData
	 * @param pColumn
	 * @param pKey
	 * @throws Exception
	 */
	private void validateEmptyField(String pData,String pColumn,Integer pKey)throws Exception{
		if (StringUtils.isNotEmpty(pData) && StringUtils.isEmpty(pColumn)) {
			throw new TorravioException("RUL007", "COLUMNA {0} PARA VALOR {1} SIN NOMBRE EN CABECERA", pKey,pData);
		}	
	}

	/**
	 *  Verifica la cabecera TRA, la fila 1 celda 1 de la hoja de la plantilla
	 * @param pSubsystem
	 * @param pTransaction
	 * @param pIteratorRow
	 * @throws Exception
	 */
	private void managementHeadTemplate(String pSubsystem, String pTransaction,Iterator<?> pIteratorRow) throws Exception {
		// The first row's first cell must be text equal to subsystem followed by transaction; for
		// example, subsystem 04 and transaction 1001 need 041001. An empty sheet or a missing cell
		// gives "", which fails the match with RUL008.
		String transaction = pSubsystem.concat(pTransaction);
		String cellValue = "";
		if (pIteratorRow.hasNext()) {
			HSSFRow row = (HSSFRow) pIteratorRow.next();
			cellValue = obtenerValorCeldaDatos(row.getCell(0), 0, 0);
		}
		if (transaction.compareTo(cellValue) != 0) {
			throw new TorravioException("RUL008","NÚMERO DE TRANSACCIÓN {0} EN LA PLANTILLA(CELDA 1), NO COINCIDE CON LA TRANSACCION SELECCIONADA {1}",cellValue, transaction);
		}
	}

	/**
	 * Transforma la celda a tipo string, si la celda es de tipo numérica envía un excepción
	 * @param pCell
	 * @param pRow fila
	 * @param pColumn columna
	 * @return valor de la celda 
	 */
	private String obtenerValorCeldaDatos(HSSFCell pCell,int pRow,int pColumn) {
		// Accepts text cells only; any other type raises RULE-007 with the given column and row,
		// while other errors, such as a missing cell, give "".
		String valor;
		try {
			switch (pCell.getCellType()) {
			case HSSFCell.CELL_TYPE_STRING:
				valor = pCell.getStringCellValue();
				break;
			default:
				throw new TorravioException("RULE-007", "COLUMNA {0} FILA {1} DEBE SER ENVIADO CON FORMATO TEXTO SIN EMBARGO LA CELDA ES NUMÉRICA",
						new Object[] { pColumn, pRow });
			}
		} catch (TorravioException ex) {
			// The typed exception raised in the switch is rethrown, so the generic catch below
			// does not turn it into "".
			throw ex;
		} catch (Exception ex) {
			valor = "";
		}
		return valor;
	}

	/**
	 * Obtiene el valor de la celda sea  numerico o string 
	 * @param pCell
	 * @param pColumn nombre de la columna
	 * @param pRow fila
	 * @return valor de la celda
	 */
	private String obtenerValorCeldaDatos(HSSFCell pCell,String pColumn,Integer pRow) {
		String valor;
		try {
			switch (pCell.getCellType()) {
			case HSSFCell.CELL_TYPE_STRING:
				valor = pCell.getStringCellValue();
				break;
			default:
				// A numeric cell is written with String.valueOf and its fraction is cut off: 1.0
				// gives "1" and 2.5 gives "2".
				valor = String.valueOf(pCell.getNumericCellValue());
				valor=valor.replaceAll("\\.\\d+", "");
				valor=valor.replaceAll(",\\d+", "");
				break;
			}

		} catch (TorravioException ex) {
			throw ex;
		} catch (Exception ex) {
			valor = "";
		}
		return valor;
	}

	/**
	 *  Verifica las columnas en la fila 2 de la hoja de la plantilla
	 * @param pIteratorRow
	 * @throws Exception
	 */
	private void managementHeadColumns(Iterator<?> pIteratorRow) throws Exception {
		// Stores each trimmed heading of the second row under a counter that starts at 0 and
		// advances once per cell the iterator returns.
		if (pIteratorRow.hasNext()) {
			HSSFRow row = (HSSFRow) pIteratorRow.next();
			Iterator<?> iterator = row.cellIterator();
			int column = 0;
			while (iterator.hasNext()) {
				HSSFCell cell = (HSSFCell) iterator.next();
				String data = manageData(cell);
				if(StringUtils.isNotEmpty(data))
					data = data.trim();
				headsMap.put(column++, data);
			}
		}
	}

	/**
	 * Si el dato es númerico lo convierte a string
	 * @param pCell celda tipo hssfcell poi
	 * @return valor de la celda a string 
	 */
	private String manageData(HSSFCell pCell) {
		// Numeric cells go through BigDecimal, so 5.0 gives "5"; text is returned as is; blank
		// cells, other types and a missing cell give "".
		String data = "";
		if(pCell!=null){
			switch (pCell.getCellType()) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				data = new BigDecimal(pCell.getNumericCellValue()).toString();
				break;
			case HSSFCell.CELL_TYPE_STRING:
				data = pCell.getStringCellValue();
				break;
			case HSSFCell.CELL_TYPE_BLANK:
				data = "";
				break;
			}
		}
		return data;
	}

	/**
	 * Verifica existencia del objeto null
	 * 
	 * @param pObject
	 * @return bytes
	 * @throws Exception
	 */
	public byte[] verifyNull(Object pObject) throws Exception {
		// Only a byte array or text longer than one unit yields bytes; anything else, including
		// null, yields null, which makes process reuse the stored template. The size is logged at
		// warn level.
		byte[] templateBytes = null;
		Integer size = 0;
		if (pObject instanceof byte[]) {
			size = ((byte[]) pObject).length;
		} else if (pObject instanceof String) {
			size = ((String) pObject).length();
		}
		if (size > 1) {
			log.warn("ZICE" + size);
			templateBytes = getTemplateBytes(pObject);
		}
		return templateBytes;
	}

	/**
	 * Obtiene los bytes del objeto, decodificando Base64 si es un texto
	 * 
	 * @param pTemplate
	 * @return bytes
	 * @throws Exception
	 */
	public byte[] getTemplateBytes(Object pTemplate) throws Exception {
		// Text is taken as Base64 and decoded; a byte array is returned unchanged, and any other
		// type gives null.
		byte[] templateBytes = null;
		if (pTemplate instanceof byte[]) {
			templateBytes = (byte[]) pTemplate;
		} else if (pTemplate instanceof String) {
			templateBytes = Base64.decodeBase64((String) pTemplate);
		}
		return templateBytes;
	}
	
	
	/**
	 * Valida si existe la categoria definida en la tabla
	 * @param pCategory
	 * @param pBalanceGroup
	 * @throws Exception
	 */
	private void validateCategory(String pCategory,String pBalanceGroup)throws Exception {
		// Skipped when the category or the balance group is empty; otherwise the pair must exist,
		// else FIN003.
		if(StringUtils.isNotEmpty(pCategory) && StringUtils.isNotEmpty(pBalanceGroup)){
			UtilHB utilHB=new UtilHB();
			utilHB.setSentence(HQL_CATEGORY);
			utilHB.setString("category", pCategory);
			utilHB.setString("balancegroup",pBalanceGroup);
			utilHB.setReadonly(true);
			Tcategorydetail category=(Tcategorydetail)utilHB.getObject();
			if(category==null){
				throw new TorravioException("FIN003", "CATEGORIA {0} GRUPO DE BALANCE {1} NO DEFINIDA", new Object[] { pCategory, pBalanceGroup });
			}
		}
	}
	
	
	/**
	 * Limpia el cache
	 * 
	 * @param pKey
	 * @param pClassName
	 * @param pMethod
	 * @param pKeyCleanItem
	 * @param pExtraCleanItem
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void cleanTemplateList(String pKey,String pClassName,String pMethod,String pKeyCleanItem,String pExtraCleanItem) throws Exception {
		// Loads the helper class by name and calls its static no-argument method to get the
		// cleaner. A key item is cleaned for the given key and an extra item is cleared whole,
		// each only when it is named.
		Class clazz = Class.forName(pClassName);
		Method method = clazz.getMethod(pMethod);
		HelperCleaner cleaner = (HelperCleaner) method.invoke(null, null);
		if (pKeyCleanItem != null) {
			cleaner.cleanKey(pKeyCleanItem, pKey);
		}
		if (pExtraCleanItem != null) {
			cleaner.clean(pExtraCleanItem);
		}
	}

	 /**
	  * No reverse action: the request is returned unchanged, and the rows written by executeNormal
	  * stay.
	  */
	 @Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
