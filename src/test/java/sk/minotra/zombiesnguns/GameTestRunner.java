/*
 * Extends Robolectric's runner only to change which classes the sandbox class loader acquires.
 * createClassLoaderConfig copies every setting of the parent's configuration through a Builder. It
 * returns an anonymous subclass whose shouldAcquire also claims the three javax.microedition
 * packages, while all other names fall through to the parent's rule.
 */
package sk.minotra.zombiesnguns;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes into its sandbox, but the J2ME bridge in stubs/ lives in
 * javax.microedition and is built on Android classes. This runner lets the sandbox load the bridge
 * too, so the game runs on the sandbox's Android as it does on a device.
 */
public class GameTestRunner extends RobolectricTestRunner
{
	public GameTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		// Starting from the parent's configuration keeps Robolectric's own instrumented packages
		// and exclusions unchanged.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
				b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
				b.classesToNotInstrumentRegex)
		{
			@Override
			public boolean shouldAcquire(String name)
			{
				return name.startsWith("javax.microedition.lcdui.") || name.startsWith("javax.microedition.midlet.")
						|| name.startsWith("javax.microedition.rms.") || super.shouldAcquire(name);
			}
		};
	}
}
