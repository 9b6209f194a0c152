/*
 * Selects the financial-template items whose group matches a group code taken from the request,
 * and passes their amounts to TMPUtil. The group comes from a request field, a single table value,
 * a field of each table record, or a parameter map keyed by the reference detail. Each lookup
 * rebuilds the items from the template XML and keeps only that group. It then fills or adds a
 * request entry for every item with an amount, and validateForcingFinancial runs last in both
 * overloads.
 */
package com.torravio.fin.template.process;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.dto.management.Table;
import com.torravio.fin.template.TMPUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class TemplateGroupPorcess implements TemplateProcess{

	private static final String DOT_REGEX = "\\.";
	private static final String DOT = ".";
	private static final String RECORDN_REGEX = "rn|_recordn";
	private static final String RECORD_RN = "rn";
	private static final String RECORD_RECORDN = "_recordn";
	
	@Override
	public void obtainItems(TDetail tdetail, FinancialRequest frq)
			throws Exception {
		// Only a dot after the first character selects the table path. Otherwise the reference
		// names a field of the request detail.
		if (tdetail.getReferencedetail().indexOf(DOT) > 0) {
			String columns[]=tdetail.getReferencedetail().split(DOT_REGEX);
			Table talias = frq.getDetail().findTableByAlias(columns[0]);
			String group=null;
			// An unknown alias produces no items, but the forcing check below still runs.
			if(talias!=null){
			// References containing rn or _recordn after the first character, e.g. t.rn.GROUP, are
			// read per record.
			if (tdetail.getReferencedetail().indexOf(RECORD_RN) <= 0 && tdetail.getReferencedetail().indexOf(RECORD_RECORDN) <= 0) {
				group = (String) BeanManager.convertObject(TMPUtil.getInstance().obtainTableValue(frq.getDetail(),tdetail.getReferencedetail()),String.class);
				processByCode(group, tdetail, frq);
			}else {
			for(Record record:talias.getRecords()){
				// Reads the plain value of the field named by the third segment, so the reference
				// needs at least three segments.
				group = (String) BeanManager.convertObject(record.findFieldByNameCreate(columns[2]).getValue(),String.class);
				processByCodeIndex(group,record.getNumber(), tdetail, frq);
			}
			}
		  }
		} else {
		  String	group = (String) BeanManager.convertObject(frq.getDetail().findFieldByNameCreate(tdetail.getReferencedetail()).getValue(), String.class);
		  processByCode(group, tdetail, frq);
		  
		}
		TMPUtil.getInstance().validateForcingFinancial(frq,tdetail.getForcingFinancial());
	}

	private void processByCodeIndex(String code,Integer index, TDetail tdetail, FinancialRequest frq) throws Exception{
		if (code != null) {
			 // Items are rebuilt from the XML because filter removes non-matching entries from the
			 // list in place.
			 TDetail tdetailclone= new TDetail(new XMLParser(tdetail.getXmlData()));
			 List<TItem> litem = tdetailclone.getTItems();
			 filter(code,litem);
			 for(TItem item:litem){
				 if (!item.getAmount().isEmpty()) {
					// The rn or _recordn placeholder is replaced by the record number, e.g.
					// t.rn.AMT for record 2 reads t.2.AMT, and the value is added as a BigDecimal
					// for that record. A group with no items is skipped without error.
					BigDecimal value= (BigDecimal) BeanManager.convertObject(TMPUtil.getInstance().obtainTableValue(frq.getDetail(),item.getAmount().replaceAll(RECORDN_REGEX,String.valueOf(index))), BigDecimal.class);
					TMPUtil.getInstance().addItemToRequest(frq, value, item, index);
				}
			}
		}	
		
	}

	private void processByCode(String group,TDetail tdetail, FinancialRequest frq) throws Exception{
		if (group != null) {
			 TDetail tdetailclone= new TDetail(new XMLParser(tdetail.getXmlData()));
			 List<TItem> litem = tdetailclone.getTItems();
			 filter(group,litem);
		     // A non-null group that matches no template item fails with FIN094.
		     if (litem.isEmpty()) {
					throw new TorravioException(
							"FIN094",
							"EL GRUPO {0} NO SE ENCUENTRA DEFINIDO EN LA PLANTILLA FINANCIERA DE LA TRANSACCION {1}-{2}",
							new Object[] { group,
									frq.getSubsystem(),
									frq.getTransaction() });
		     }
			 for(TItem item:litem){
				    // Items with an empty amount reference are skipped.
				    if (!item.getAmount().isEmpty()) {
				        TMPUtil.getInstance().fillDataTemplate(frq, item.getAmount(), item);
					}
			}
		}
	}

	private List<TItem> filter(final String code,List<TItem> litem) {
		CollectionUtils.filter(litem,new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				// Exact, case-sensitive comparison of the code with each item's group.
				return code.compareTo(((TItem)object).getGroup())==0;
			}
		});
		return litem;
	}
	
	/**
	 * Same lookup and FIN094 error as processByCode, but fillDataTemplate is given the parameter
	 * map instead of the amount expression.
	 */
	private void processByCodeParameters(Map<String, Object> parameters,String group,TDetail tdetail, FinancialRequest frq) throws Exception{
		if (group != null) {
			 TDetail tdetailclone= new TDetail(new XMLParser(tdetail.getXmlData()));
			 List<TItem> litem = tdetailclone.getTItems();
			 filter(group, litem);
		     if (litem.isEmpty()) {
					throw new TorravioException(
							"FIN094",
							"EL GRUPO {0} NO SE ENCUENTRA DEFINIDO EN LA PLANTILLA FINANCIERA DE LA TRANSACCION {1}-{2}",
							new Object[] { group,
									frq.getSubsystem(),
									frq.getTransaction() });
		     }
			 for(TItem item:litem){
				    if (!item.getAmount().isEmpty()) {
				        TMPUtil.getInstance().fillDataTemplate(parameters, frq,item);
					}
			}
		}
	}
	
	@Override
	public void obtainItems(Map<String,Object> parameters,TDetail tdetail, FinancialRequest frq) throws Exception {
		// The reference detail is used as the key into the parameter map. A null group adds
		// nothing before the forcing check.
		String group = (String) BeanManager.convertObject(parameters.get(tdetail.getReferencedetail()), String.class);
		processByCodeParameters(parameters,group, tdetail, frq);
		TMPUtil.getInstance().validateForcingFinancial(frq,tdetail.getForcingFinancial());	
	}
	
}
