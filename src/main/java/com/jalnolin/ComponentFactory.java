/*
 * Single-method interface that builds a Component from key, class, spec and registry.
 */
package com.jalnolin;

public interface ComponentFactory {
    Component createComponent(String key, Class cls, ComponentSpec spec, ComponentRegistry registry);
}
