package ru.fenbevex.limem_free;

public final class BuildConfig {
	public final static boolean DEBUG = false; 
}
