/*
 * Compile-time processor that turns each class carrying CustomPanel into a properties resource in
 * the class output. process passes every annotated element to generatePropertyFile. That method
 * takes the file name from getPropertyName and stripPackageFromClassName. It then records the
 * class's type, plus every explicitly set annotation attribute, under a key prefix built from the
 * panel name. The first failure is reported as a compiler error on that element and ends the
 * round.
 */
package com.wm.distman.install.props;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Name;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

@SupportedAnnotationTypes("com.wm.distman.install.props.CustomPanel")
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class CustomPanelProcessor extends AbstractProcessor {

	public static final String PROPERTIES_FILE_EXTENSION = ".properties";
	
	/**
	 * Keys take the form panels/<name>/<attribute>, for example panels/Lic/class.
	 */
	public static final String PANEL_PROPERTY_PREFIX = "panels/";
	
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnviroment ) {
		
		for (Element element : roundEnviroment.getElementsAnnotatedWith(CustomPanel.class) ) {
			try {
				generatePropertyFile(element);
			} catch (IOException | PropFileException e) {
				processingEnv.getMessager()
					.printMessage(Diagnostic.Kind.ERROR, "Error during processing element " + element, element);
				// Returning false leaves the annotation unclaimed and skips the remaining elements
				// of this round.
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Only classes are accepted. Any other kind, such as an interface or enum, is reported on that
	 * element and raised as PropFileException.
	 */
	private String getPropertyName(Element annotatedElement) throws PropFileException {
		String packageName = null;
		// ensure class
		if( annotatedElement.getKind().equals(ElementKind.CLASS) ) {
			packageName = stripPackageFromClassName(annotatedElement);
		} else {
			processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "@Bindable is not allowed on " + annotatedElement.getKind(),
					annotatedElement);
			throw new PropFileException("@Bindable is not allowed on " + annotatedElement.getKind());
		}
		return packageName;
	}
	
	/**
	 * A leading 'm' followed by an uppercase letter, or a leading '_' followed by an
	 * identifier-start character, is dropped and the next character is lowercased. For example,
	 * mFooPanel gives fooPanel, _Setup gives setup, and Setup stays Setup. Names shorter than two
	 * characters are returned unchanged.
	 */
	private String stripPackageFromClassName(Element annotatedElement) {
		Name className = annotatedElement.getSimpleName();
		if( className.length() >= 2 ) {
			char firstChar = className.charAt(0);
			char secondChar = className.charAt(1);
			if( firstChar == 'm' && Character.isUpperCase(secondChar) || 
					firstChar == '_' && Character.isJavaIdentifierStart(secondChar)) {
				return "" + Character.toLowerCase(secondChar) + className.subSequence(2, className.length());
			}
		}
		return className.toString();
	}

	private void generatePropertyFile(Element anotatedElement ) throws IOException, PropFileException {
		// keeps properties in insertion order when stored
		Properties bindingProperties = new Properties() {

			private static final long serialVersionUID = -8120408163855373099L;
			// Records keys in the order they are first added. The overrides below keep this set in
			// step with put, setProperty, remove and clear.
			private final LinkedHashSet<Object> keys = new LinkedHashSet<Object>();

			@Override
			public Enumeration<?> propertyNames() {
				return Collections.enumeration(keys);
			}

			@Override
			public synchronized Enumeration<Object> elements() {
				return Collections.enumeration(keys);
			}

			@Override
			public Enumeration<Object> keys() {
				// Falls back to the inherited enumeration while the field is unassigned.
				if (keys == null) {
					return super.keys();
				} else {
					return Collections.enumeration(keys);
				}
			}

			@Override
			public Object put(Object key, Object value) {
				keys.add(key);
				return super.put(key, value);
			}

			@Override
			public synchronized Object setProperty(String key, String value) {
				keys.add(key);
				return super.setProperty(key, value);
			}

			@Override
			public synchronized Object remove(Object key) {
				keys.remove(key);
				return super.remove(key);
			}

			@Override
			public synchronized void clear() {
				keys.clear();
				super.clear();
			}

		};

		FileObject bindingPropertiesFile = null;
		Element[] elements = null;

		CustomPanel customPanelAnnotation = anotatedElement.getAnnotation(CustomPanel.class);
		// The resource is created before any property is built, so a non-class element fails
		// early. If two classes yield the same file name, the Filer rejects the second creation
		// with an IOException.
		bindingPropertiesFile = processingEnv.getFiler().createResource(StandardLocation.CLASS_OUTPUT, "",
				getPropertyName(anotatedElement) + PROPERTIES_FILE_EXTENSION, elements);

		final String name = customPanelAnnotation.name();
		final String panelProperty = PANEL_PROPERTY_PREFIX + name + "/";
		
		// The class entry holds the element's type name and is added before any attribute.
		bindingProperties.setProperty(panelProperty + "class", anotatedElement.asType().toString());
		for (AnnotationMirror annotationMirror : anotatedElement.getAnnotationMirrors()) {
			// Every annotation except CustomPanel itself, matched by qualified name, is skipped.
			if (!((TypeElement) annotationMirror.getAnnotationType().asElement()).getQualifiedName().contentEquals(CustomPanel.class.getCanonicalName())) continue;
			try {
				Class<?> forName = Class.forName(CustomPanel.class.getName());
				// getElementValues holds only attributes written explicitly in the annotation.
				// Each value is read by invoking the same-named method on the annotation and
				// stored with toString. For example, name = "Lic" becomes panels/Lic/name=Lic.
				annotationMirror.getElementValues().forEach( (key, value) -> {
					try {
						Method method = forName.getDeclaredMethod(key.getSimpleName().toString());
						Object result = method.invoke(customPanelAnnotation);
						if( result != null) {
							bindingProperties.setProperty(panelProperty + key.getSimpleName().toString(), result.toString());
						}
					} catch (NoSuchMethodException | InvocationTargetException | SecurityException | IllegalAccessException e) {
						// The lambda cannot throw checked exceptions, so reflection failures leave
						// as RuntimeException, which the catch in process does not intercept.
						throw new RuntimeException(e);
					}
				});
			} catch (ClassNotFoundException e) {
				// Only the message is carried over, not the cause.
				throw new PropFileException(e.getMessage());
			}
		}

		// With no comment text, store still writes a timestamp comment line before the entries.
		bindingProperties.store(bindingPropertiesFile.openOutputStream(), null);
	}
	
}
