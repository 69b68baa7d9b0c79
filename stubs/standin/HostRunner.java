/*
 * Part of the host's stand-in (Robolectric runs the client): Robolectric keeps every javax.* class
 * out of its sandbox, but the client's javax.microedition classes (MIDlet, Font, Graphics, Image)
 * are its own code and must load beside the Android classes they extend and use. This runner
 * takes them into the sandbox; everything else is Robolectric's own configuration.
 */
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.ClassDetails;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new Acquiring(super.createClassLoaderConfig(method));
	}

	private static final class Acquiring extends InstrumentationConfiguration {
		private final InstrumentationConfiguration base;

		Acquiring(InstrumentationConfiguration base) {
			// the instrumentor asks the package-private shouldIntercept, which reads the intercepted methods given here
			super(base.classNameTranslations(), base.methodsToIntercept(),
					Collections.<String>emptyList(), Collections.<String>emptyList(),
					Collections.<String>emptyList(), Collections.<String>emptyList(),
					Collections.<String>emptyList(), Collections.<String>emptyList(), null);
			this.base = base;
		}

		@Override
		public boolean shouldAcquire(String name) {
			return name.startsWith("javax.microedition.") || base.shouldAcquire(name);
		}

		@Override
		public boolean shouldInstrument(ClassDetails details) {
			return base.shouldInstrument(details);
		}

		@Override
		public boolean shouldAcquireResource(String name) {
			return base.shouldAcquireResource(name);
		}

		@Override
		public Set<MethodRef> methodsToIntercept() {
			return base == null ? super.methodsToIntercept() : base.methodsToIntercept();
		}

		@Override
		public Map<String, String> classNameTranslations() {
			return base == null ? super.classNameTranslations() : base.classNameTranslations();
		}

		@Override
		public String remapParamType(String type) {
			return base.remapParamType(type);
		}

		@Override
		public String remapParams(String params) {
			return base.remapParams(params);
		}

		@Override
		public String mappedTypeName(String name) {
			return base.mappedTypeName(name);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Acquiring && base.equals(((Acquiring) o).base);
		}

		@Override
		public int hashCode() {
			return base.hashCode() + 1;
		}
	}
}
