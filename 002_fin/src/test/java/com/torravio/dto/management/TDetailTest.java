package com.torravio.dto.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;

import org.junit.Test;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.test.TestDatabase;

public class TDetailTest {

	@Test
	public void templateKeepsHeaderAndItemsWrittenAndReadBack() throws Exception {
		TDetail template = new TDetail();
		template.setMode("NOR");
		template.setReferencedetail("CUENTA");
		TItem first = new TItem();
		first.setCode(11);
		first.setAmount("FNCVALOR(MONTO)");
		first.setParentitem(3);
		TItem second = new TItem();
		second.setAccount("");
		template.addItem(first);
		template.addItem(second);

		TDetail back = new TDetail(new XMLParser(template.getXmlData()));

		assertEquals("NOR", back.getMode());
		assertEquals("CUENTA", back.getReferencedetail());
		assertEquals(2, back.getTItems().size());
		assertEquals(Integer.valueOf(11), back.getTItems().get(0).getCode());
		assertEquals("FNCVALOR(MONTO)", back.getTItems().get(0).getAmount());
		assertEquals(Integer.valueOf(3), back.getTItems().get(0).getParentitem());
		assertEquals("", back.getTItems().get(1).getAccount());
		assertNull(back.getTItems().get(1).getCode());
	}

	@Test
	public void financialTableBecomesTheItemsOfOneRequestPerMessage() throws Exception {
		Detail detail = TestDatabase.message("<detail subsystem=\"04\" transaction=\"3001\" version=\"01\" type=\"MAN\""
				+ " company=\"2\" language=\"ES\" user=\"U1\"><table name=\"FINANCIERO\" alias=\"f\">"
				+ "<record number=\"1\"><field name=\"RUBRO\">1</field><field name=\"CCUENTA\">100</field>"
				+ "<field name=\"VALOR\">25.10</field><field name=\"CMONEDA\">USD</field></record></table></detail>");

		FinancialRequest request = detail.toFinancialRequest();

		assertEquals("04", request.getSubsystem());
		assertEquals(Integer.valueOf(2), request.getCompany());
		assertEquals("0", request.getReverse());
		assertSame(detail, request.getDetail());
		ItemRequest item = request.getItems().get(0);
		assertEquals(Integer.valueOf(1), item.getCode());
		assertEquals("100", item.getAccount());
		assertEquals(new BigDecimal("25.10"), item.getAmount());
		assertEquals("USD", item.getAccountcurrency());
		assertSame(detail.toFinancialTemplate(), detail.toFinancialTemplate());
	}
}
