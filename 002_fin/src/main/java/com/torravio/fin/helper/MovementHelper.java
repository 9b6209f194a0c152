/*
 * Reads movement rows through UtilHB HQL queries for reversal work. The two getReverseMovements
 * overloads fetch every movement of a message, optionally narrowed to one subsystem, transaction
 * code and version. isLastMovement and getPreviosMovements look on one account and subsystem for
 * later movements that are not reversed and carry no reversing message. Each method builds its own
 * UtilHB, sets the sentence and then binds the named parameters, so calls share no state beyond
 * the static query texts.
 */
package com.torravio.fin.helper;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.fin.Tmovement;

import java.sql.Timestamp;
import java.util.List;

public class MovementHelper {
	
	/**
	 * Rows come back by freal descending and, within the same freal, by stransaccion descending,
	 * so the message's latest movement is first in the list.
	 */
	private static final String HQL_MOVEMENTS = 
		"from com.torravio.hb.persistence.fin.Tmovement mov " +
		" where mov.pk.numeromensaje = :message" +
		" order by freal desc,stransaccion desc ";
	
	private static final String HQL_MOVEMENTS_TRANSACTION=  
		"from com.torravio.hb.persistence.fin.Tmovement mov " +
		" where mov.pk.numeromensaje = :message " +
		" and mov.csubsistema_transaccion = :subsystem " +
		" and mov.ctransaccion = :transactioncode " +
		" and mov.versiontransaccion = :transactionversion  " +
		" order by freal desc,stransaccion desc ";		
	
	/**
	 * Counts movements posted after the given freal on the same account and subsystem that are
	 * still live: reverso is '0' and no reversing message number is recorded.
	 */
	private static final String HQL_SUBSEQUENT_MOVEMENTS=
		"select count(*) from com.torravio.hb.persistence.fin.Tmovement mov " +
		" where mov.freal > :freal " +
		" and mov.ccuenta = :accountnumber " +
		" and mov.reverso = '0' " +
		" and mov.numeromensaje_reverso is null"+
		" and mov.csubsistema = :subsystem ";
	
	/**
	 * Same filter as HQL_SUBSEQUENT_MOVEMENTS, but yields one row per later message with that
	 * message's latest freal, most recent message first.
	 */
	private static final String HQL_PREVIOS_MOVEMENTS=
		"select tmov.pk.numeromensaje, max (tmov.freal) from com.torravio.hb.persistence.fin.Tmovement tmov " +
		" where tmov.freal > :freal " +
		" and tmov.ccuenta = :accountnumber " +
		" and tmov.reverso = '0' " +
		" and tmov.numeromensaje_reverso is null"+
		" and tmov.csubsistema = :subsystem " +
		" group by tmov.pk.numeromensaje " +
		" order by max (tmov.freal) desc ";
	
	/**
	 * Obtiene los movimientos a reverar
	 * @param pMessage
	 * @return
	 * @throws TorravioException
	 */
	public List<Tmovement> getReverseMovements(String pMessage) throws Exception {
		
		List<Tmovement> tmovements = null;
		UtilHB utilHB = new UtilHB();
		
		utilHB.setSentence(MovementHelper.HQL_MOVEMENTS);
		utilHB.setString("message", pMessage);
		
		try {
			tmovements = (List<Tmovement>)utilHB.getList(false);
		}
		catch (Exception e) {
			// Only a TorravioException coded HB004 is translated, into FIN009 naming the message
			// number; any other exception, TorravioException or not, propagates unchanged.
			if ( e instanceof TorravioException)
				if ( ((TorravioException)e).getCode().compareTo("HB004") == 0)
					throw new TorravioException("FIN009","NO EXISTE MOVIMIENTOS A REVERSAR ASOCIADOS AL MENSAJE {0}",new Object[]{pMessage});
				else
					throw (TorravioException)e;
			else
				throw e;
		}
		return tmovements;
	}
	
	/**
	 * Obtiene los movimientos de una transaccion a reverar
	 * @param pMessage
	 * @param pSubsystem
	 * @param pTransaction
	 * @return
	 * @throws TorravioException
	 */
	public List<Tmovement> getReverseMovements(String pMessage,String pSubsystem,String pTransaction,String pVersion) throws Exception {
		List<Tmovement> tmovements = null;
		UtilHB utilHB = new UtilHB();
		
		utilHB.setSentence(MovementHelper.HQL_MOVEMENTS_TRANSACTION);
		utilHB.setString("message", pMessage);
		utilHB.setString("subsystem", pSubsystem);
		utilHB.setString("transactioncode", pTransaction);
		utilHB.setString("transactionversion", pVersion);
		
		try {
			tmovements = (List<Tmovement>)utilHB.getList(false);
		}
		catch (Exception e) {
			if ( e instanceof TorravioException)
				if ( ((TorravioException)e).getCode().compareTo("HB004") == 0)
					throw new TorravioException("FIN009","NO EXISTE MOVIMIENTOS A REVERSAR ASOCIADOS AL MENSAJE {0}",new Object[]{pMessage});
				else
					throw (TorravioException)e;
			else
				throw e;
		}
		return tmovements;
	}
	
	public boolean isLastMovement(Timestamp pFreal,String pSubsystem,String pAccount) throws Exception {
		
		String tmovements = "0";
		UtilHB utilHB = new UtilHB();
		
		utilHB.setSentence(MovementHelper.HQL_SUBSEQUENT_MOVEMENTS);
		utilHB.setString("subsystem", pSubsystem);
		utilHB.setString("accountnumber", pAccount);
		utilHB.setTimestamp("freal",pFreal);
		
		try {
			// The count is compared as text: "0" means no later live movement exists, so pFreal
			// belongs to the account's last one and true is returned; any other count, e.g. "2",
			// gives false.
			tmovements = utilHB.getObject().toString();
			if ( tmovements.compareTo("0") !=0 )
				return false;
			else
				return true;
		}
		catch (Exception e) {
			if ( e instanceof TorravioException)
				throw (TorravioException)e;
			else
				throw e;
		}
	}
	
	public List<Object> getPreviosMovements(Timestamp pFreal,String pSubsystem,String pAccount) throws Exception {
		
		UtilHB utilHB = new UtilHB();
		
		utilHB.setSentence(MovementHelper.HQL_PREVIOS_MOVEMENTS);
		utilHB.setString("subsystem", pSubsystem);
		utilHB.setString("accountnumber", pAccount);
		utilHB.setTimestamp("freal",pFreal);
		
		// Each row pairs a message number with its latest freal, in the order of the select.
		return utilHB.getList(false);
	}
}
