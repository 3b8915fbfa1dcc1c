package org.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SortedMapTest {

	private static String order(SortedMap<String, Integer> map) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < map.size(); i++) {
			sb.append(map.get(i));
		}
		return sb.toString();
	}

	@Test
	public void keepsListOrderThroughPutInsertMoveRemove() {
		SortedMap<String, Integer> map = new SortedMap<>();
		map.put("c", 3);
		map.put("a", 1);
		map.put("b", 2);
		map.put("c", 4); // a held key keeps its place
		assertEquals("412", order(map));

		map.insert(0, "d", 5);
		map.insert(2, "c", 6); // a held key moves
		assertEquals("5162", order(map));

		map.move(0, "b");
		map.remove("d");
		assertEquals("216", order(map));
		assertEquals(2, map.indexOf("c"));
		assertEquals(Integer.valueOf(1), map.get("a"));
		assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(map.keySet()));
		assertEquals(Arrays.asList(2, 1, 6), new ArrayList<>(map.values()));

		map.replace_2("e", "a", 7); // e takes a's place
		assertNull(map.get("a"));
		assertEquals("276", order(map));

		map.reverseOrder();
		assertEquals("672", order(map));
	}

	@Test
	public void copiesAndSerializedFormKeepTheOrder() throws Exception {
		SortedMap<String, Integer> map = new SortedMap<>();
		for (int i = 9; i >= 0; i--) {
			map.put("k" + i, i);
		}
		SortedMap<String, Integer> clone = new SortedMap<>();
		clone.put("old", 0);
		map.cloneMap(clone);
		assertEquals("9876543210", order(clone));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(map);
		}
		@SuppressWarnings("unchecked")
		SortedMap<String, Integer> read = (SortedMap<String, Integer>) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("9876543210", order(read));
		assertEquals(Integer.valueOf(4), read.get("k4"));
	}
}
