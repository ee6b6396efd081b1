/*
 * Runs every registered component scanner over one page model and joins their resources into one
 * list, in registration order. Scanners are registered as classes and are built afresh on each
 * scan through getConstructor, so each needs a public constructor that takes a PageModelScaner.
 */
package com.quavora.manager.service.version.scanner;

import com.quavora.manager.entity.CoreModelDesign;
import com.quavora.manager.service.version.VerionResourceBase;
import com.quavora.manager.service.version.scanner.componentScaner.CompnentScanerBase;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the resources of a page model's version with each registered scanner.
 */
public class PageModelScaner {

	/**
	 * Public so that scanners can reach the model's JSON through their reference to this object.
	 */
	public CoreModelDesign coreModelDesign;

	public PageModelScaner(CoreModelDesign coreModelDesign) {
		this.coreModelDesign = coreModelDesign;
	}

	public List<VerionResourceBase> scan() throws Exception {
		List<VerionResourceBase> resources = new ArrayList<>();
		for (Class<? extends CompnentScanerBase> scaner : ScanerBuilder.scaners) {
			resources.addAll(scaner.getConstructor(PageModelScaner.class).newInstance(this).doScan());
		}
		return resources;
	}

	public static class ScanerBuilder {

		/**
		 * The LinkedHashSet keeps registration order and ignores a class registered twice.
		 */
		private static final Set<Class<? extends CompnentScanerBase>> scaners = new LinkedHashSet<>();

		public static void regeditScaner(Class<? extends CompnentScanerBase> scaner) {
			scaners.add(scaner);
		}
	}
}
