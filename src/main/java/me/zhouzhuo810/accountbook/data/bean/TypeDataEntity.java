/*
 * Read-only tree of the seed data, with one list for each direction of type. Each type carries a
 * name, an icon name, a color as text and a list of sign entries that hold only a name. No setters
 * or constructors exist, so the values come only from whatever fills the private fields.
 */
package me.zhouzhuo810.accountbook.data.bean;

import java.util.List;

/**
 * Default income and expense types read from assets/type_data.json, each with its signs.
 */
public class TypeDataEntity {

    private List<TypeEntity> typeIn;
    private List<TypeEntity> typeOut;

    public List<TypeEntity> getTypeIn() {
        return typeIn;
    }

    public List<TypeEntity> getTypeOut() {
        return typeOut;
    }

    public static class TypeEntity {
        private String name;
        private String icon;
        private String color;
        private List<TypeSignEntity> sign;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }

        public List<TypeSignEntity> getSign() {
            return sign;
        }

        public static class TypeSignEntity {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
