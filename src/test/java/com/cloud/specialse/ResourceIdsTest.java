/*
 * Checks by reflection that each int constant in the com.cloud.specialse R nested classes equals
 * the field of the same name in either of the two checked-in R classes. Nested classes and fields
 * found on only one side are skipped. More than 100 matches must be compared, so a comparison that
 * finds nothing cannot pass.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The R that aapt generates must give every resource the number of the checked-in R classes. */
public class ResourceIdsTest {

	@Test
	public void generatedIdsMatchCheckedInR() throws Exception {
		int compared = 0;
		for (Class<?> checkedIn : new Class<?>[] { com.quatabex.expert.R.class, com.selrabex.app.R.class }) {
			for (Class<?> type : checkedIn.getDeclaredClasses()) {
				Class<?> generated;
				try {
					generated = Class.forName("com.cloud.specialse.R$" + type.getSimpleName());
				} catch (ClassNotFoundException e) {
					continue;
				}
				for (Field f : generated.getDeclaredFields()) {
					Field pinned;
					try {
						pinned = type.getDeclaredField(f.getName());
					} catch (NoSuchFieldException e) {
						continue;
					}
					// Array fields are skipped; only int ids are compared.
					if (pinned.getType() != int.class) {
						continue;
					}
					assertEquals(type.getSimpleName() + "." + f.getName(), pinned.getInt(null), f.getInt(null));
					compared++;
				}
			}
		}
		assertTrue(compared > 100);
	}
}
