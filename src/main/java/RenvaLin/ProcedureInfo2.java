/*
 * Holds a procedure's name, description and ordered parameter list, built either by addParameter
 * or from metadata rows by fromMaps. Every parameter accessor takes a zero-based index and returns
 * null, or false for the boolean ones, when the index is out of range. Display names come from
 * splitCamelCase.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.HashMap;

class ProcedureInfo2 {
    private String procedureName;
    private String description;
    /**
     * Parameter order is the order of addParameter calls, which is what the indexes refer to.
     */
    private ArrayList<ProcedureParameter> parameters = new ArrayList();
    
    public ProcedureInfo2(String procedureName, String description) {
        this.procedureName = procedureName;
        this.description = description;
    }
    
    public String getProcedureName() {
        return this.procedureName;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public int getParameterCount() {
        return this.parameters.size();
    }
    
    public String getParameterName(int index) {
        if (index > -1 && index < this.parameters.size()) {
            return this.parameters.get(index).name;
        }
        return null;
    }

    /**
     * Example: a parameter named "FileName" displays as "File Name".
     */
    public String getParameterDisplayName(int index) {
        if (index > -1 && index < this.parameters.size()) {
            return splitCamelCase(this.parameters.get(index).name);
        }
        return null;
    }

    /**
     * Splits the comma list and trims each entry, so "a, b ,c" gives [a, b, c]; a parameter
     * without allowed values gives null.
     */
    public String[] getParameterAllowedValues(int index) {
        if (index > -1 && index < this.parameters.size()) {
            String allowedValuesString = this.parameters.get(index).allowedValues;
            if (allowedValuesString != null) {
                String[] parts = allowedValuesString.split(",");
                ArrayList trimmedValues = new ArrayList();

                for(String value : parts) {
                    trimmedValues.add(value.trim());
                }

                return (String[])trimmedValues.toArray(new String[0]);
            }
        }

        return null;
    }

    public String getParameterDefault(int index) {
        if (index > -1 && index < this.parameters.size()) {
            return this.parameters.get(index).defaultValue;
        }
        return null;
    }
    
    public String getParameterDescription(int index) {
        if (index > -1 && index < this.parameters.size()) {
            return this.parameters.get(index).description;
        }
        return null;
    }
    
    public boolean isParameterRequired(int index) {
        if (index > -1 && index < this.parameters.size()) {
            return this.parameters.get(index).required;
        }
        return false;
    }
    
    public boolean supportsParameterStreams(int index) {
        if (index > -1 && index < this.parameters.size()) {
            return this.parameters.get(index).supportsStreams;
        }
        return false;
    }
    
    public String getParameterDataType(int index) {
        if (index > -1 && index < this.parameters.size()) {
            return this.parameters.get(index).dataType;
        }
        return null;
    }
    
    @Override
    public String toString() {
        return splitCamelCase(this.procedureName);
    }
    
    /**
     * Stores the values as given; no field is checked or converted.
     */
    public void addParameter(String name, String allowedValues, String defaultValue, String description, boolean required, String dataType, boolean supportsStreams) {
        ProcedureParameter parameter = new ProcedureParameter();
        parameter.name = name;
        parameter.allowedValues = allowedValues;
        parameter.defaultValue = defaultValue;
        parameter.description = description;
        parameter.required = required;
        parameter.dataType = dataType;
        parameter.supportsStreams = supportsStreams;
        this.parameters.add(parameter);
    }
    
    /**
     * Takes the procedure name and description from the first row only, and adds each row's column
     * as a parameter when Direction is 1 and its name is not iterator@key, compared ignoring case.
     * A null or empty array gives null.
     */
    public static ProcedureInfo2 fromMaps(HashMap<String, Object>[] rows) {
        if (rows != null && rows.length != 0) {
            ProcedureInfo2 procedureInfo = null;
            HashMap[] allRows = rows;
            int count = rows.length;

            for(int i = 0; i < count; ++i) {
                HashMap<String, Object> row = allRows[i];
                String catalogName = (String)row.get("CatalogName");
                String schemaName = (String)row.get("SchemaName");
                String procedureName = (String)row.get("ProcedureName");
                if (procedureInfo == null) {
                    procedureInfo = new ProcedureInfo2(procedureName, (String)row.get("ProcedureDescription"));
                }

                String name = (String)row.get("ColumnName");
                String defaultValue = (String)row.get("Default");
                String values = (String)row.get("Values");
                // IsRequired, SupportsStreams and Direction are unboxed, so a row missing any of
                // them throws NullPointerException; a missing ColumnName fails the same way at the
                // name check.
                boolean required = (Boolean)row.get("IsRequired");
                String description = (String)row.get("Description");
                String datatype = (String)row.get("DataTypeName");
                boolean supportsStreams = (Boolean)row.get("SupportsStreams");
                int direction = (Integer)row.get("Direction");
                if (!name.equalsIgnoreCase("iterator@key") && direction == 1) {
                    procedureInfo.addParameter(name, values, defaultValue, description, required, datatype, supportsStreams);
                }
            }

            return procedureInfo;
        } else {
            return null;
        }
    }
    
    /**
     * Inserts a space before each uppercase letter followed by a lowercase one, then trims:
     * "GetUserName" gives "Get User Name" and "HTMLParser" gives "HTML Parser". Null or empty
     * input gives null.
     */
    public static String splitCamelCase(String s) {
        if (s != null && !s.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            for(int i = 0; i < s.length(); ++i) {
                char c = s.charAt(i);
                // The last character has no follower, so a space is never inserted before it.
                boolean nextCharLower = i < s.length() - 1 ? Character.isLowerCase(s.charAt(i + 1)) : false;
                if (Character.isUpperCase(c) && nextCharLower) {
                    sb.append(" ");
                }

                sb.append(c);
            }

            return sb.toString().trim();
        } else {
            return null;
        }
    }
}
