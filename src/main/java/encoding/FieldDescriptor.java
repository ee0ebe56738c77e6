/*
 * Describes a named field together with annotations keyed by their annotation type. The builder
 * collects annotations in a HashMap, so adding a second annotation of the same type replaces the
 * first. build copies that map into an unmodifiable one, so later add calls do not change
 * descriptors already built. Equality and hash codes cover both the name and the annotation map.
 */
package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
   private final String name;
   private final Map properties;

   public static FieldDescriptorBuilder builder(String name) {
      return new FieldDescriptorBuilder(name);
   }

   public static FieldDescriptor create(String name) {
      return new FieldDescriptor(name, Collections.emptyMap());
   }

   public String getName() {
      return this.name;
   }

   /**
    * Returns null when no annotation of that type was added.
    */
   public Annotation getAnnotation(Class type) {
      return (Annotation)this.properties.get(type);
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FieldDescriptor)) {
         return false;
      } else {
         FieldDescriptor that = (FieldDescriptor)other;
         if (!this.name.equals(that.name)) {
            return false;
         } else {
            return this.properties.equals(that.properties);
         }
      }
   }

   public int hashCode() {
      // Combines the name and property hashes with the usual factor of 31, consistent with equals.
      return this.name.hashCode() * 31 + this.properties.hashCode();
   }

   public String toString() {
      StringBuilder text = new StringBuilder();
      text.append("FieldDescriptor");
      text.append("{name=");
      text.append(this.name);
      text.append(", properties=");
      // Prints only the annotation values; the map's type keys are left out.
      text.append(this.properties.values());
      text.append("}");
      return text.toString();
   }

   private FieldDescriptor(String name, Map properties) {
      this.name = name;
      this.properties = properties;
   }

   public static final class FieldDescriptorBuilder {
      private Map annotations = null;
      private final String name;

      FieldDescriptorBuilder(String name) {
         this.name = name;
      }

      /**
       * Without any add call, the descriptor shares the empty map that create also uses.
       */
      public FieldDescriptor build() {
         Map properties;
         if (this.annotations == null) {
            properties = Collections.emptyMap();
         } else {
            properties = Collections.unmodifiableMap(new HashMap(this.annotations));
         }

         return new FieldDescriptor(this.name, properties);
      }

      public FieldDescriptor.FieldDescriptorBuilder add(Annotation annotation) {
         if (this.annotations == null) {
            this.annotations = new HashMap();
         }

         // Keyed by annotationType, the annotation interface, so getAnnotation finds it by that
         // interface.
         this.annotations.put(annotation.annotationType(), annotation);
         return this;
      }
   }
}
