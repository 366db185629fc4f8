/*
 * Constants shared by the classes that implement this interface: broadcast action names for the
 * service and widgets, preference keys, a style enum and a start delay.
 */
package ru.fenbevex.limem_free;

public interface Const {
	// Service
	static final String START_SERVICE = "ru.fenbevex.limem_free.START_SERVICE";
	static final String RESTART_SERVICE = "ru.fenbevex.limem_free.RESTART_SERVICE";
	static final String STOP_SERVICE = "ru.fenbevex.limem_free.STOP_SERVICE";

// Widget
	static final String ACTION_WIDGET_DISABLE = "ru.fenbevex.limem_free.WIDGET_DISABLE";
	static final String ACTION_WIDGET_UPDATE = "ru.fenbevex.limem_free.WIDGET_UPDATE";

// Pref
	static final String PREF_PREFIX_KEY_ELEMENTS = "el_";
	static final String PREF_KEY_COUNT_SMALL = "count_small";
	static final String PREF_KEY_COUNT_BIG = "count_big";
	static final String PREF_KEY_COUNT_ALL = "count_all";
	
	public enum Style {OK, MIDDLE, LOW};

	// 5s delay before the first update
	static final int FIRST_RUN = 5000;
}
