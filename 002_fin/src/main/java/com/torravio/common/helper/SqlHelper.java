package com.torravio.common.helper;

import java.util.Date;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.Tnotdateaccounting;

/**
 * Consultas comunes de fechas contables; base de los helpers de consulta (FinancialHelper).
 */
public class SqlHelper {

	private static final String HQL_ACCOUNTINGDATE = "from com.torravio.hb.persistence.loc.Taccountingdatebranch t "
			+ "where t.pk.cpersona_compania = :company and t.pk.csucursal = :branch";

	private static final String HQL_NOTDATEACCOUNTING = "from com.torravio.hb.persistence.loc.Tnotdateaccounting t "
			+ "where t.pk.cpersona_compania = :company and t.pk.fcontable = :accountingdate";

	private static SqlHelper instance;

	/**
	 * Protected so subclasses can extend it. getInstance still builds a plain SqlHelper.
	 */
	protected SqlHelper() {
	}

	public static synchronized SqlHelper getInstance() {
		if (instance == null) {
			instance = new SqlHelper();
		}
		return instance;
	}

	/**
	 * La fecha contable y la de proceso de cuadre de la sucursal pBranch de la compania; error
	 * FIN000 si no esta definida.
	 */
	public Taccountingdatebranch getAccountingdate(Integer pCompany, Integer pBranch) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_ACCOUNTINGDATE);
		utilHB.setInteger("company", pCompany);
		utilHB.setInteger("branch", pBranch);
		// Read-only: Hibernate does not flush changes made to the returned entity.
		utilHB.setReadonly(true);
		// If several rows match, the first one the query returns is used.
		Taccountingdatebranch taccountingdatebranch = (Taccountingdatebranch) utilHB.getObject();
		if (taccountingdatebranch == null) {
			// The array fills {0} and {1}. MessageFormat formats the numbers with the locale's
			// grouping, so company 1234 shows as "1,234" in an English locale.
			throw new TorravioException("FIN000", "FECHA CONTABLE NO DEFINIDA PARA LA COMPANIA {0} SUCURSAL {1}",
					new Object[] { pCompany, pBranch });
		}
		return taccountingdatebranch;
	}

	/** El registro de fecha no contable de la compania para la fecha contable, o null si no hay. */
	public Tnotdateaccounting getTnotdateaccounting(Integer pCompany, Date pAccountingDate) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_NOTDATEACCOUNTING);
		utilHB.setInteger("company", pCompany);
		utilHB.setDate("accountingdate", pAccountingDate);
		utilHB.setReadonly(true);
		// No row gives null, not an error, unlike getAccountingdate.
		return (Tnotdateaccounting) utilHB.getObject();
	}
}
