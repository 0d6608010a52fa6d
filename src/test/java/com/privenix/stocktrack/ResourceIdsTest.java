/*
 * Walks the nested classes of both AppResources tables by reflection and, for each static field
 * that R's same-named nested class also declares publicly, compares the two values. Every
 * disagreement is collected by its full name, and the test fails if any differ or if 250 or fewer
 * fields were compared.
 */
package com.privenix.stocktrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Code reads R and both AppResources tables for the same resources, so their numbers must agree. */
public class ResourceIdsTest {

    @Test
    public void appResourcesNumbersMatchR() throws Exception {
        List<String> mismatches = new ArrayList<>();
        int compared = 0;
        for (Class<?> table : new Class<?>[] {AppResources.class, com.privenix.utils.AppResources.class}) {
            for (Class<?> type : table.getDeclaredClasses()) {
                // AppResources$id, for example, maps to R$id; a nested type R lacks throws
                // ClassNotFoundException and fails the test rather than being skipped.
                Class<?> rType = Class.forName(R.class.getName() + "$" + type.getSimpleName());
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) continue;
                    Field rField;
                    try {
                        // getField finds only public fields; a name R lacks is skipped and not
                        // counted.
                        rField = rType.getField(field.getName());
                    } catch (NoSuchFieldException notDefined) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object expected = rField.get(null), actual = field.get(null);
                    // Arrays need Arrays.equals, since equals on arrays compares identity, not
                    // contents.
                    boolean same = expected instanceof int[]
                            ? Arrays.equals((int[]) expected, (int[]) actual) : expected.equals(actual);
                    if (!same) mismatches.add(table.getName() + "." + type.getSimpleName() + "." + field.getName());
                    compared++;
                }
            }
        }
        // The floor keeps a walk that matches nothing from passing with an empty mismatch list.
        assertTrue("nothing compared", compared > 250);
        // Comparing against an empty list makes the failure message name every differing field.
        assertEquals("numbers that differ from R", new ArrayList<String>(), mismatches);
    }
}
