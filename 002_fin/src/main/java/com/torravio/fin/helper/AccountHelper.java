/*
 * Looks up and creates accounts and reads related account data through HQL queries run by UtilHB,
 * each pinned to the current record by fhasta equal to ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.
 * Automatic accounts are created by AutomaticAccount. Their numbers are built by calling, for each
 * Tautomaticaccountstructure entry, the getter it names on a Movement and joining the string
 * results. Account lookups raise TorravioException with a GEN code when nothing is found, except
 * getAutomaticAccount, which returns null. Liquidation and status lookups fall back to an empty
 * list or null. Static helpers compute and check a two-digit check pair for a bank-office code and
 * an account number.
 */
package com.torravio.fin.helper;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.financial.acco.ProductAccount;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.acco.AutomaticAccount;
import com.torravio.fin.common.Item;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountstatus;
import com.torravio.hb.persistence.acco.TaccountstatusKey;
import com.torravio.hb.persistence.acco.Tliquidationaccount;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.gene.Tautomaticaccountstructure;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.LockMode;

public class AccountHelper {
    
    /**
     * Binds the parameters cia, account and v_timestamp. Pinning fhasta to the default expiry
     * timestamp selects only the current version of the account row.
     */
    private static final String SQL_ACCOUNT = "from  com.torravio.hb.persistence.acco.Taccount t where  "
            + "t.pk.cpersona_compania = :cia " + "and t.pk.ccuenta = :account  and t.pk.fhasta = :v_timestamp  ";
    
    /**
     * Carries no entity name. getProductAccount puts "from " and the subsystem's product-account
     * entity in front of it, so the alias p refers to that entity.
     */
    private static final String WHERE_PRODUCT_ACCOUNT = " p where p.pk.cpersona_compania = :cia "
            + " and p.pk.ccuenta = :account  and p.pk.fhasta = :v_timestamp ";
    
    /**
     * Binds the company under the name company, not cia as the other queries do.
     */
    private static final String HQL_LIQUIDATIONACCOUNT = " FROM com.torravio.hb.persistence.acco.Tliquidationaccount a "
            + "WHERE a.pk.cpersona_compania = :company and a.pk.ccuenta = :account and   a.pk.fhasta=:v_timestamp ";
    
    public AccountHelper() throws Exception {
    
    }
    
    /**
     * Returns null rather than throwing when the account is absent, so the caller can go on to
     * create it.
     */
    public Taccount getAutomaticAccount(Integer pCompany, String pAccount) throws Exception {
    
        return getAccount(pCompany, pAccount, true);
    }
    
    public Taccount getAccount(Integer pCompany, String pAccount) throws Exception {
    
        return getAccount(pCompany, pAccount, false);
    }
    
    /**
     * Runs the query with LockMode.READ on alias t. When no row matches, pAutomatic true yields
     * null and false throws GEN001.
     */
    public Taccount getAccount(Integer pCompany, String pAccount, boolean pAutomatic) throws Exception {
    
        Taccount acc = null;
        UtilHB utilhb = new UtilHB(SQL_ACCOUNT, LockMode.READ, "t");
        utilhb.setInteger("cia", pCompany);
        utilhb.setString("account", pAccount);
        utilhb.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        acc = (Taccount) utilhb.getObject();
        if (acc == null && !pAutomatic)
            throw new TorravioException("GEN001", "CUENTA {0} NO EXISTE ", new Object[] { pAccount });
        return acc;
    }
    
    public Taccount createAutomaticAccount(Integer pCompany,
            String pAccount,
            String pCurrency,
            Integer pBranch,
            Integer pOffice) throws Exception {
    
        // Always passes false for isInterBranch.
        return createAutomaticAccount(pCompany, pAccount, pCurrency, pBranch, pOffice, false);
    }
    
    public Taccount createAutomaticAccount(Integer pCompany,
            String pAccount,
            String pCurrency,
            Integer pBranch,
            Integer pOffice,
            boolean isInterBranch) throws Exception {
    
        Taccount taccount = null;
        AutomaticAccount ac = new AutomaticAccount();
        taccount = ac.create(pCompany, pAccount, pCurrency, pBranch, pOffice, isInterBranch);
        // A null result from AutomaticAccount.create becomes the same GEN001 error that a failed
        // lookup raises.
        if (taccount == null)
            throw new TorravioException("GEN001", "CUENTA {0} NO EXISTE ", new Object[] { pAccount });
        return taccount;
    }
    
    public ProductAccount getProductAccount(Integer pCompany, String pAccount, String pSubsystem) throws Exception {
    
        // The subsystem code picks the entity queried, and that entity name is also reported in
        // the GEN011 message.
        SubsystemTypes subsystemTypes = SubsystemTypes.getSubsystemTypes(pSubsystem);
        ProductAccount acc = null;
        UtilHB utilhb = new UtilHB("from " + subsystemTypes.getProductAccount() + WHERE_PRODUCT_ACCOUNT);
        utilhb.setInteger("cia", pCompany);
        utilhb.setString("account", pAccount);
        utilhb.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        acc = (ProductAccount) utilhb.getObject();
        if (acc == null)
            throw new TorravioException("GEN011", "CUENTA {0} NO EXISTE EN {1} ", new Object[] { pAccount,
                    subsystemTypes.getProductAccount() });
        return acc;
    }
    
    public Taccount createAutomaticAccount(Item pItem, String pAccountnumber) throws Exception {
    
        Taccount taccount = null;
        AutomaticAccount ac = new AutomaticAccount();
        // The company comes from the item's movement; the account number is the one passed in.
        taccount = ac.create(pItem.getMovement().getCpersona_compania(), pAccountnumber, pItem);
        if (taccount == null)
            throw new TorravioException("GEN001", "CUENTA {0} NO EXISTE ", new Object[] { pAccountnumber });
        return taccount;
    }
    
    public String getAccountNumber(Movement pMovement, Tcategorydetail pCategorydetail) throws Exception {
    
        List<Tautomaticaccountstructure> structure = null;
        structure = FinancialHelper.getInstance().getAutomaticaccountstructure(pMovement.getCpersona_compania(),
                pCategorydetail.getCestructuracuenta());
        // The structure list is fetched first, but a category detail whose
        // getCagrupacioncontable_automatica() is null still fails with GEN005 before any value is
        // built.
        if (pCategorydetail.getCagrupacioncontable_automatica() == null)
            throw new TorravioException("GEN005", "AGRUPACION CONTABLE DE LA CUENTA AUTOMATICA NO DEFINIDO EN LA CATEGORIA {0}",
                    new Object[] { pCategorydetail.getPk() });
        return getAccount(pMovement, structure);
    }
    
    /**
     * Walks the structure in list order and calls the no-argument method named by getMetodo() on
     * pMovement. Each result is converted to a String by BeanManager and appended. For example,
     * entries returning "01", "001" and "USD" give "01001USD". An empty list returns null.
     * Exceptions raised by invoke propagate unchanged.
     */
    public String getAccount(Movement pMovement, List<Tautomaticaccountstructure> structure) throws Exception {
    
        String account = null;
        boolean first = true;
        FinancialRequest freq = pMovement.getFinancialRequest();
        for (Tautomaticaccountstructure obj : structure) {
            try {
                // getDeclaredMethod finds only methods declared directly on Tmovement. A
                // NoSuchMethodException sends the lookup on to Movement.
                Method m = Tmovement.class.getDeclaredMethod(obj.getMetodo());
                Object objvalue = m.invoke(pMovement);
                String value = (String) BeanManager.convertObject(objvalue, String.class);
                // A null value stops the build with GEN033 before it can be appended.
                findParameters(value, obj, freq, pMovement);
                // The first flag makes the account start with the value itself; concatenating onto
                // the initial null would otherwise add the text "null" in front.
                account = first ? value : account + value;
            } catch (NoSuchMethodException nme) {
                // Metodo no definido en Tmovement, se busca en Movement
                Method m;
                try {
                    // Only methods declared directly on Movement are found here, so inherited
                    // getters match in neither lookup.
                    m = Movement.class.getDeclaredMethod(obj.getMetodo());
                    Object objvalue = m.invoke(pMovement);
                    String value = (String) BeanManager.convertObject(objvalue, String.class);
                    findParameters(value, obj, freq, pMovement);
                    account = first ? value : account + value;
                } catch (NoSuchMethodException nme1) {
                    // An entry whose method exists in neither class stops the account with GEN004;
                    // a null value from Movement throws GEN033 as above.
                    throw new TorravioException("GEN004", "METODO " + obj.getMetodo() + " NO DEFINIDO EN TMOVEMENT", nme, new Object[] {});
                }
            }
            // Cleared after every entry, so each later value is appended to the account.
            first = false;
        }
        return account;
    }
    
    /**
     * Checks only for null. The error message draws the subsystem, transaction and version from
     * freq and the rubro from the movement, so freq must be non-null whenever value is null.
     */
    public void findParameters(String value, Tautomaticaccountstructure obj, FinancialRequest freq, Movement pMovement)
            throws TorravioException {
    
        if (value == null) {
            throw new TorravioException("GEN033",
                    "VALOR DE {0} PARA GENERAR LA CUENTA AUTOMATICA NO ENVIADO SUB {1} TRAN {2} VERSION {3} RUBRO {4} ",
                    new Object[] { obj.getMetodo(), freq.getSubsystem(), freq.getTransaction(), freq.getVersion(),
                            pMovement.getRubro() });
        }
    }
    
    public List<Tliquidationaccount> getLiquidationAccount(Integer company, String account) throws Exception {
    
        List<Tliquidationaccount> liquidationAccount = new ArrayList<Tliquidationaccount>();
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_LIQUIDATIONACCOUNT);
        utilHB.setInteger("company", company);
        utilHB.setString("account", account);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        try {
            // A TorravioException with code HB004 is absorbed and the empty list is returned. Any
            // other code is rethrown.
            liquidationAccount = utilHB.getList();
        } catch (TorravioException e) {
            if (e.getCode().compareTo("HB004") == 0) {
                return liquidationAccount;
            }
            throw e;
        }
        return liquidationAccount;
    }
    
    public List<Tliquidationaccount> getLiquidationAccountWithoutProtection(Integer company, String account)
            throws Exception {
    
        List<Tliquidationaccount> liquidationAccount = new ArrayList<Tliquidationaccount>();
        // Same lookup as getLiquidationAccount, except that rows whose rubro is '4' are excluded.
        String query = " FROM com.torravio.hb.persistence.acco.Tliquidationaccount a WHERE a.pk.cpersona_compania = :company and a.pk.ccuenta = :account and   a.pk.fhasta=:v_timestamp  and a.rubro != '4' ";
        UtilHB utilHB = new UtilHB(query);
        utilHB.setInteger("company", company);
        utilHB.setString("account", account);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        try {
            liquidationAccount = utilHB.getList();
        } catch (TorravioException e) {
            if (e.getCode().compareTo("HB004") == 0) {
                return liquidationAccount;
            }
            throw e;
        }
        return liquidationAccount;
    }
    
    /**
     * Builds the key with the default expiry timestamp. Any TorravioException from Helper.getBean
     * yields null, so callers must handle a null status.
     */
    public Taccountstatus getAccountstatus(String pCidioma, String pCsubsistema, String pCestatuscuenta) throws Exception {
    
        Taccountstatus taccountstatus = null;
        try {
            TaccountstatusKey taccountstatusKey = new TaccountstatusKey(pCidioma,
                    pCsubsistema,
                    pCestatuscuenta,
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            taccountstatus = (Taccountstatus) Helper.getBean(Taccountstatus.class, taccountstatusKey);
        } catch (TorravioException e) {
            // Estado no encontrado
        }
        return taccountstatus;
    }
    
    /**
     * Computes a mod-10 check digit in the Luhn style. Working from the right, characters at even
     * offsets are doubled and those at odd offsets are taken as they are; the result is (10 - sum
     * % 10) % 10. Example "12": '2' gives 4 and '1' gives 1, so the sum is 5 and the digit is 5.
     */
    public static int checkAccountDigit(String idWithoutCheckdigit) {
    
        // preparar la identificacion
        idWithoutCheckdigit = idWithoutCheckdigit.trim().toUpperCase();
        // inicializar variable
        int sum = 0;
        // por cada caracter en la cadena
        for (int i = 0; i < idWithoutCheckdigit.length(); i++) {
            // obtener el caracter en orden inverso
            char ch = idWithoutCheckdigit.charAt(idWithoutCheckdigit.length() - i - 1);
            // convertir el caracter a un numero de uno digito
            int digit = ch - 48;
            // multiplicar de forma alternada por uno y dos
            int weight;
            // Offset 0 is the rightmost character, so the digit nearest the check position is
            // always doubled.
            if (i % 2 == 0) {
                // Subtracting 9 once the digit is 5 or more gives the digit sum of its double; for
                // example, 7 gives 14 - 9 = 5, which is 1 + 4.
                weight = (2 * digit) - (digit / 5) * 9;
            } else {
                weight = digit;
            }
            // Any character outside '0'..'9' yields a value beyond one digit and is weighted by
            // the same formula. Math.abs keeps the later remainder non-negative.
            sum += weight;
        }
        // valor absoluto de la suma mas una decena
        sum = Math.abs(sum) + 10;
        // calcular el valor para llegar a la decada y restar la suma
        return (10 - (sum % 10)) % 10;
    }
    
    /**
     * The last two characters of cuenta must be the check digit of bancoOficina followed by the
     * check digit of the rest of cuenta. Example: "12" gives 5 and "34" gives 9, so cuenta "3459"
     * passes. A cuenta shorter than two characters makes substring throw.
     */
    public static boolean validateAccountDigit(String bancoOficina, String cuenta) {
    
        int digito1 = checkAccountDigit(bancoOficina);
        int digito2 = checkAccountDigit(cuenta.substring(0, cuenta.length() - 2));
        String digito = digito1 + "" + digito2;
        // The comparison is an exact string match, so the two check characters must be plain
        // digits.
        return (digito.compareTo(cuenta.substring(cuenta.length() - 2)) == 0) ? true : false;
    }
    
}
