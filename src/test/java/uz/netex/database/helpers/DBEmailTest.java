package uz.netex.database.helpers;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.CoreTestWiring;
import uz.netex.database.tables.EmailOut;

/**
 * The outgoing e-mail queue (uzgps_email_out) read page by page, on DBCore's pool as CoreMain
 * starts it.
 */
public class DBEmailTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		CoreTestWiring.startDbCore();
	}

	@Test
	public void pagesOfQueuedMailsStayInOrderWhileAReadMailIsUpdated() {
		DBEmail dbEmail = DBEmail.getInstance();
		for (int i = 1; i <= 4; i++) {
			EmailOut mail = new EmailOut();
			mail.setToEmail("fleet@example.com");
			mail.setSubject("mail " + i);
			mail.setStatus("A");
			mail.setRegDate(new Timestamp(System.currentTimeMillis()));
			assertEquals(0, dbEmail.saveEmailOut(mail));
		}

		// The first page, of two mails, is copied into a new list so the second page can be
		// appended to it.
		List<EmailOut> mails = new ArrayList<EmailOut>(dbEmail.getEmailOutList(0L, 2L));
		// the sender touches a mail of the first page, which stays queued
		assertEquals(0, dbEmail.updateEmailOutStatus(mails.get(0)));
		mails.addAll(dbEmail.getEmailOutList(1L, 2L));

		List<String> subjects = new ArrayList<String>();
		for (EmailOut mail : mails) {
			subjects.add(mail.getSubject());
		}
		assertEquals(Arrays.asList("mail 1", "mail 2", "mail 3", "mail 4"), subjects);
	}
}
