/*
 * Annotation for classes that declare an installer panel. CustomPanelProcessor turns each one into
 * a properties resource. It has no explicit retention, so it is kept in the class file but not at
 * runtime. name, type, stage and resourceBundle must be given.
 */
package com.wm.distman.install.props;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface CustomPanel {
	
    String name();
    
    PanelTypes type();
    
    Stages stage();
    
    /**
     * The ordering and flag attributes default to an empty string. The processor writes only
     * attributes that are set explicitly, so these defaults never reach the output.
     */
    String rankBias() default "";
    
    String rightBefore() default "";
    
    String rightAfter() default "";
    
    String before() default "";
    
    String after() default "";
    
    String installRightBefore() default "";
    
    String installRightAfter() default "";
    
    String installBefore() default "";
    
    String installAfter() default "";
    
    String uninstallRightBefore() default "";
    
    String uninstallRightAfter() default "";
    
    String uninstallBefore() default "";
    
    String uninstallAfter() default "";
    
    String flags() default "";
    
    String resourceBundle();
}
