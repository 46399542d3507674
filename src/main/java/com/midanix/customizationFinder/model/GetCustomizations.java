/*
 * Runs as a JavaFX background Task that logs in through the given ARServerUser, sets both overlay
 * groups to "1", and then asks the server for forms, active links, filters, escalations,
 * containers, menus, images and associations in that order. Each category is fetched with criteria
 * that limit the retrieved properties and is keyed by name in a TreeMap, so it is walked in name
 * order. Each object passes through getCustomizationType, which reads overlay properties 90016 and
 * 90015 and returns 2, 4 or 0. Only objects returning 2 or 4 become CustomizationFinderRow
 * entries, labelled by the enum helpers. Progress and errors go both to log4j and to the task
 * message, and a failed category query is reported without stopping the later categories.
 */
package com.midanix.customizationFinder.model;

import com.midanix.MainApp;
import com.midanix.view.MainOverviewController;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.ActiveLink;
import com.bmc.arsys.api.ActiveLinkCriteria;
import com.bmc.arsys.api.Association;
import com.bmc.arsys.api.AssociationCriteria;
import com.bmc.arsys.api.Container;
import com.bmc.arsys.api.ContainerCriteria;
import com.bmc.arsys.api.ContainerOwner;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.Escalation;
import com.bmc.arsys.api.EscalationCriteria;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.FieldCriteria;
import com.bmc.arsys.api.Filter;
import com.bmc.arsys.api.FilterCriteria;
import com.bmc.arsys.api.Form;
import com.bmc.arsys.api.FormCriteria;
import com.bmc.arsys.api.Image;
import com.bmc.arsys.api.ImageCriteria;
import com.bmc.arsys.api.Menu;
import com.bmc.arsys.api.MenuCriteria;
import com.bmc.arsys.api.ObjectPropertyMap;
import com.bmc.arsys.api.Value;
import com.bmc.arsys.api.View;
import com.bmc.arsys.api.ViewCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

/**
 * Background task that logs in to the AR Server and collects all overlaid and custom objects.
 */
public class GetCustomizations extends Task<Void> {
    /**
     * Logs under MainApp's logger name rather than this class's, and is shared by all instances.
     */
    private static Logger logger = Logger.getLogger(MainApp.class);
    /**
     * Receives the finished row list at the end of call and is not used anywhere else.
     */
    private MainOverviewController controller;
    /**
     * Used for the login and for every list query; call logs it in, so getCustomizations relies on
     * call having run first when the task runs normally.
     */
    private ARServerUser conn;

    /**
     * Construct a new GetCustomizations Class
     * 
     * @param conn
     *            A established connection to the Remedy AR Server
     */
    public GetCustomizations(MainOverviewController controller, ARServerUser conn) {
        // Gives the task's message property a value before call starts; the fields are assigned
        // only afterwards.
        updateMessage("Starting Connection Process");
        this.controller = controller;
        this.conn = conn;
    }

    /**
     * Runs on the background thread once the task is executed: logs in, configures the overlay
     * groups, gathers the rows and passes them to the controller. Any exception from the login
     * through the table refresh is caught here and reported as a connection error, and the
     * controller is then not called. The Void result is always null.
     */
    @Override
    protected Void call() {
        try {
            // The server name is read before login, so it is part of the message even when the
            // login itself fails.
            String message = "Connecting to server '" + conn.getServer() + "'";
            updateMessage(message);
            logger.info(message);

            // Logging in here rather than in the constructor means a connection failure is
            // reported through the task message and not while the task is being built.
            conn.login();
            // Applied after login and before any query made by getCustomizations.
            conn.setTimeoutLong(3600);
            // Both groups are set to "1", the same value getCustomizationType requires in property
            // 90016 before it reports an object as overlaid or custom.
            conn.setDesignOverlayGroup("1");
            conn.setOverlayGroup("1");

            message = "Logged in, gathering customizations";
            logger.info(message);
            updateMessage(message);

            // Blocks until every category has been attempted; the categories catch their own
            // errors, so reaching the refresh does not mean every query succeeded.
            ObservableList<CustomizationFinderRow> resultList = getCustomizations();
            controller.handleCustomizationFinderTableRefresh(resultList);
        } catch (Exception e) {
            String message = "Error Connecting to Remedy Server: " + e.getMessage();
            updateMessage(message);
            logger.error(message);
        }
        return null;
    }

    /**
     * Builds one list across all categories in a fixed order, with each form's views and fields
     * placed right after that form. rowCount is a single counter for the whole list, so each row's
     * index equals its position in recordList. For example, if the first matching form has two
     * custom views, the rows get 0, 1 and 2, and the next row gets 3. The method is public and can
     * be called directly, in which case the connection must already be logged in.
     */
    public ObservableList<CustomizationFinderRow> getCustomizations() {
        ObservableList<CustomizationFinderRow> recordList = FXCollections.observableArrayList();

        // Stays empty when the form query fails, so the other categories are still gathered.
        List<Form> formList = new ArrayList<Form>();
        // Reused for every status string; each message is sent both to log4j and to updateMessage.
        String message;
        try {
            FormCriteria fc = new FormCriteria();
            fc.setPropertiesToRetrieve((FormCriteria.PROPERTY_LIST | FormCriteria.NAME | FormCriteria.SCHEMA_TYPE
                    | FormCriteria.TIMESTAMP));

            message = "Getting list of forms from server";
            logger.info(message);
            updateMessage(message);

            // The result replaces the empty list only when the query succeeds.
            formList = conn.getListFormObjects(0, 1024, null, null, fc);
            updateMessage(message);
        } catch (ARException e) {
            message = "Exception getting Form List: " + e.getMessage();
            logger.info(message);
            updateMessage(message);
        }

        // Built once and reused for the view query of every matching form.
        ViewCriteria vc = new ViewCriteria();
        vc.setPropertiesToRetrieve(ViewCriteria.OBJ_PROPERTY_LIST | ViewCriteria.NAME | ViewCriteria.TIMESTAMP);

        // Keying by name sorts forms in case-sensitive String order; if two forms share a name,
        // the later one replaces the earlier, so each name is processed once.
        Map<String, Form> formNameMap = new TreeMap<String, Form>();
        for (Form form : formList) {
            formNameMap.put(form.getName(), form);
        }

        // This is the count of all retrieved forms, before duplicate names collapse and before
        // filtering; the matches are counted separately in i.
        message = "Processing " + formList.size() + " Forms";
        logger.info(message);
        updateMessage(message);

        // i counts only the top-level matches of the current category and is reset before each
        // category, while rowCount keeps growing across all categories.
        int i = 0, rowCount = 0;
        for (String formName : formNameMap.keySet()) {

            Form form = formNameMap.get(formName);

            // Form, view and field objects all go through the same overlay check as every other
            // object type.
            int objectType = getCustomizationType(form);

            // If the object is overlaid (2) or custom (4)
            if (objectType == 2 || objectType == 4) {
                i++;
                // The form row's detail carries the form type label and the last update time
                // requested through TIMESTAMP in the criteria.
                recordList.add(new CustomizationFinderRow("Form", formName, enumCustomizationType(objectType),
                        "Form Type: " + enumFormType(form.getFormType()), form.getLastUpdateTime(),
                        rowCount++));
                // Views and fields are queried only inside this branch, so a custom view or field
                // on a base form does not produce a row.
                List<View> viewList = null;
                try {
                    // If one form's view query fails, the error is logged and the code moves on to
                    // that form's fields and then to the next form.
                    viewList = conn.getListViewObjects(formName, 0, vc);

                    for (View view : viewList) {
                        int viewType = getCustomizationType(view);

                        if (viewType == 2 || viewType == 4) {
                            // View rows record the owning form and the VUI id, since view names
                            // alone can repeat across forms.
                            recordList.add(new CustomizationFinderRow("View", view.getName(),
                                    enumCustomizationType(viewType), "Form Name: " + formName + " View ID: "
                                            + view.getVUIId(), view.getLastUpdateTime(), rowCount++));
                        }
                    }
                } catch (ARException e) {
                    message = "Exception getting View List: " + e.getMessage();
                    logger.error(message);
                    updateMessage(message);
                }
                // Built per form; the flags request the object properties that
                // getCustomizationType reads, plus the name, data type and timestamp used in the
                // row.
                FieldCriteria fieldCriteria = new FieldCriteria();
                fieldCriteria.setPropertiesToRetrieve((FieldCriteria.OBEJCT_PROPERTY_LIST
                        | FieldCriteria.NAME | FieldCriteria.DATATYPE | FieldCriteria.TIMESTAMP));
                try {
                    List<Field> fieldList = conn.getListFieldObjects(formName, null, fieldCriteria);

                    for (Field field : fieldList) {
                        int fieldType = getCustomizationType(field);

                        if (fieldType == 2 || fieldType == 4) {
                            // View and field rows take a rowCount but do not increment i, so the
                            // logged form count covers forms only.
                            recordList.add(new CustomizationFinderRow("Field", field.getName(),
                                    enumCustomizationType(fieldType), "Form Name: " + formName + " Field ID: "
                                            + field.getFieldID() + " Field Type: "
                                            + enumFieldType(field.getDataType()), field.getLastUpdateTime(),
                                    rowCount++));
                        }
                    }
                } catch (ARException e) {
                    message = "Exception getting Field List: " + e.getMessage();
                    logger.error(message);
                    updateMessage(message);
                }
            }
        }

        // Found counts, here and for every later category, are only logged and are never shown as
        // task messages.
        logger.info(i + " Form Customizations found");

        i = 0;
        try {
            message = "Getting list of Active Links from server";
            logger.info(message);
            updateMessage(message);
            ActiveLinkCriteria criteria = new ActiveLinkCriteria();
            criteria.setPropertiesToRetrieve(ActiveLinkCriteria.PROPERTY_LIST | ActiveLinkCriteria.WORKFLOW_CONNECT
                    | ActiveLinkCriteria.TIMESTAMP);
            // Any failure from here to the end of the loop lands in the catch below and leaves the
            // rows already added in place.
            List<ActiveLink> list = conn.getListActiveLinkObjects(null, criteria);
            message = "Processing " + list.size() + " Active Links";
            logger.info(message);
            updateMessage(message);

            // Same name-keyed TreeMap as for forms, giving name order and collapsing duplicate
            // names.
            Map<String, ActiveLink> map = new TreeMap<String, ActiveLink>();

            for (ActiveLink al : list) {
                map.put(al.getName(), al);
            }

            for (String name : map.keySet()) {
                ActiveLink al = map.get(name);

                int type = getCustomizationType(al);

                if (type == 2 || type == 4) {
                    i++;
                    recordList.add(new CustomizationFinderRow("Active Link", al.getName(), enumCustomizationType(type),
                            "Primary Form: " + al.getPrimaryForm(), al.getLastUpdateTime(), rowCount++));
                }
            }
        } catch (Exception e) {
            // This block catches any Exception, unlike the ARException catches of the other
            // categories, so unchecked errors while processing active links are contained here as
            // well.
            message = "Exception getting Active Link List: " + e.getMessage();
            logger.info(message);
            updateMessage(message);
        }
        
        logger.info(i + " Active Link Customizations found");

        i = 0;
        try {
            message = "Getting list of Filters from server";
            logger.info(message);
            updateMessage(message);
            FilterCriteria criteria = new FilterCriteria();
            criteria.setPropertiesToRetrieve(FilterCriteria.PROPERTY_LIST | FilterCriteria.WORKFLOW_CONNECT
                    | FilterCriteria.TIMESTAMP);
            // Filters follow the same fetch, sort, check and add sequence as active links.
            List<Filter> list = conn.getListFilterObjects(null, criteria);
            message = "Processing " + list.size() + " Filters";
            logger.info(message);
            updateMessage(message);
            Map<String, Filter> map = new TreeMap<String, Filter>();

            for (Filter filter : list) {
                map.put(filter.getName(), filter);
            }

            for (String name : map.keySet()) {
                Filter filter = map.get(name);

                int type = getCustomizationType(filter);

                if (type == 2 || type == 4) {
                    i++;
                    recordList.add(new CustomizationFinderRow("Filter", filter.getName(), enumCustomizationType(type),
                            "Primary Form: " + filter.getPrimaryForm(), filter.getLastUpdateTime(), rowCount++));
                }
            }
        } catch (ARException e) {
            message = "Exception getting Filter List: " + e.getMessage();
            logger.info(message);
            updateMessage(message);
        }

        logger.info(i + " Filter Customizations found");

        i = 0;
        try {
            message = "Getting list of Escalations from server";
            logger.info(message);
            updateMessage(message);
            EscalationCriteria criteria = new EscalationCriteria();
            criteria.setPropertiesToRetrieve(EscalationCriteria.PROPERTY_LIST | EscalationCriteria.WORKFLOW_CONNECT
                    | EscalationCriteria.TIMESTAMP);
            // Escalations take two calls: all escalation names first, then the objects for exactly
            // that name list using the criteria.
            List<String> nameList = conn.getListEscalation();
            List<Escalation> list = conn.getListEscalationObjects(nameList, 0, criteria);
            message = "Processing " + list.size() + " Escalations";
            logger.info(message);
            updateMessage(message);
            Map<String, Escalation> map = new TreeMap<String, Escalation>();

            for (Escalation escalation : list) {
                map.put(escalation.getName(), escalation);
            }

            for (String name : map.keySet()) {
                Escalation escalation = map.get(name);
                int type = getCustomizationType(escalation);

                if (type == 2 || type == 4) {
                    i++;
                    recordList.add(new CustomizationFinderRow("Escalation", escalation.getName(),
                            enumCustomizationType(type), "Primary Form: " + escalation.getPrimaryForm(),
                            escalation.getLastUpdateTime(), rowCount++));
                }
            }
        } catch (ARException e) {
            message = "Exception getting Escalation List: " + e.getMessage();
            logger.info(message);
            updateMessage(message);
        }

        logger.info(i + " Escalation Customizations found");

        i = 0;
        try {
            message = "Getting list of Containers from server";
            logger.info(message);
            updateMessage(message);
            ContainerCriteria criteria = new ContainerCriteria();
            criteria.setPropertiesToRetrieve(ContainerCriteria.PROPERTY_LIST | ContainerCriteria.CONTAINER_TYPE
                    | ContainerCriteria.CONTAINER_OWNER | ContainerCriteria.TIMESTAMP);
            int[] typeArray = new int[1];
            // The criteria include container type and owner, which the row label and detail below
            // depend on.
            List<Container> list = conn.getListContainerObjects(0, typeArray, true, null, null, criteria);
            message = "Processing " + list.size() + " Containers";
            logger.info(message);
            updateMessage(message);
            Map<String, Container> map = new TreeMap<String, Container>();

            for (Container container : list) {
                map.put(container.getName(), container);
            }

            for (String name : map.keySet()) {
                Container container = map.get(name);
                int type = getCustomizationType(container);

                if (type == 2 || type == 4) {
                    // The detail stays empty unless the first owner is a form; later owners in the
                    // list are ignored.
                    String meta = "";
                    List<ContainerOwner> coList = container.getContainerOwner();
                    if (coList != null && coList.size() >= 1) {
                        ContainerOwner co = coList.get(0);
                        // Owner type 2 is a form
                        if (co.getType() == 2) {
                            meta = "Primary Form: " + co.getName();
                        }
                    }
                    i++;
                    // The type column comes from the container kind rather than a fixed string:
                    // for example, type 4 becomes "Filter Guide", and an unlisted code becomes
                    // "Unknown".
                    recordList.add(new CustomizationFinderRow(enumContainerType(container.getType()),
                            container.getName(), enumCustomizationType(type), meta, container.getLastUpdateTime(),
                            rowCount++));
                }
            }
        } catch (ARException e) {
            message = "Exception getting Container List: " + e.getMessage();
            logger.info(message);
            updateMessage(message);
        }

        logger.info(i + " Container Customizations found");

        i = 0;
        try {
            message = "Getting list of Menus from server";
            logger.info(message);
            updateMessage(message);
            MenuCriteria criteria = new MenuCriteria();
            criteria.setPropertiesToRetrieve(MenuCriteria.PROPERTY_LIST | MenuCriteria.TIMESTAMP);
            List<Menu> list = conn.getListMenuObjects(0, null, criteria);
            message = "Processing " + list.size() + " Menus";
            logger.info(message);
            updateMessage(message);
            Map<String, Menu> map = new TreeMap<String, Menu>();

            for (Menu menu : list) {
                map.put(menu.getName(), menu);
            }

            for (String name : map.keySet()) {
                Menu menu = map.get(name);
                int type = getCustomizationType(menu);

                if (type == 2 || type == 4) {
                    i++;
                    // The menu detail uses enumMenuType, whose fallback keeps the raw code
                    // visible.
                    recordList.add(new CustomizationFinderRow("Menu", menu.getName(), enumCustomizationType(type),
                            "Menu Type: " + enumMenuType(menu.getMenuType()), menu.getLastUpdateTime(), rowCount++));
                }
            }
        } catch (ARException e) {
            message = "Exception getting Menu List: " + e.getMessage();
            logger.info(message);
            updateMessage(message);
        }

        logger.info(i + " Menu Customizations found");

        i = 0;
        try {
            message = "Getting list of Images from server";
            logger.info(message);
            updateMessage(message);
            ImageCriteria criteria = new ImageCriteria();
            criteria.setPropertiesToRetrieve(ImageCriteria.PROPERTY_LIST | ImageCriteria.TIMESTAMP);
            List<Image> list = conn.getListImageObjects(null, criteria);
            message = "Processing " + list.size() + " Images";
            logger.info(message);
            updateMessage(message);
            Map<String, Image> map = new TreeMap<String, Image>();

            for (Image image : list) {
                map.put(image.getName(), image);
            }

            for (String name : map.keySet()) {
                Image image = map.get(name);
                int type = getCustomizationType(image);

                if (type == 2 || type == 4) {
                    i++;
                    // Images get an empty detail string, since no extra property is read for them.
                    recordList.add(new CustomizationFinderRow("Image", image.getName(), enumCustomizationType(type),
                            "", image.getLastUpdateTime(), rowCount++));
                }
            }
        } catch (ARException e) {
            message = "Exception getting Image List: " + e.getMessage();
            logger.info(message);
            updateMessage(message);
        }

        logger.info(i + " Image Customizations found");

        i = 0;
        try {
            message = "Getting list of Associations from server";
            logger.info(message);
            updateMessage(message);
            AssociationCriteria criteria = new AssociationCriteria();
            criteria.setPropertiesToRetrieve(AssociationCriteria.PROPERTY_LIST | AssociationCriteria.FORMS
                    | AssociationCriteria.TIMESTAMP);
            List<Association> list = conn.getListAssociationObjects(null, criteria);
            message = "Processing " + list.size() + " Associations";
            logger.info(message);
            updateMessage(message);
            Map<String, Association> map = new TreeMap<String, Association>();

            for (Association association : list) {
                map.put(association.getName(), association);
            }

            for (String name : map.keySet()) {
                Association association = map.get(name);
                int type = getCustomizationType(association);

                if (type == 2 || type == 4) {
                    i++;
                    // The association detail names both the primary and the secondary form, which
                    // the FORMS flag in the criteria requests.
                    recordList.add(new CustomizationFinderRow("Association", association.getName(),
                            enumCustomizationType(type), "Primary Form: " + association.getPrimaryFormName() + " Secondary Form: " + association.getSecondaryFormName(),
                            association.getLastUpdateTime(), rowCount++));
                }
            }

        } catch (ARException e) {
            message = "Exception getting Association List: " + e.getMessage();
            logger.info(message);
            updateMessage(message);
        }

        logger.info(i + " Association Customizations found");
        logger.info("Finished Processing Customizations");
        // "Ready" is set once every category has been attempted, including any that failed.
        updateMessage("Ready");
        // A fresh observable list is built on each call and is handed to the caller.
        return recordList;
    }

    /**
     * Determine if the specific object type is overlaid, or custom
     * 
     * @param object
     *            The Object from AR to get properties from
     * @return An Int describing if the object is "Base" or "Overlaid" or
     *         "Custom"
     */
    private static int getCustomizationType(Object object) {
        // The AR classes expose their property maps through different getters, such as
        // getObjectProperties on View and getObjectProperty on Field, hence the instanceof chain.
        // Any other type leaves properties null, so the result is 0.
        ObjectPropertyMap properties = null;

        if (object instanceof Form) {
            Form form = (Form) object;
            properties = form.getProperties();
        } else if (object instanceof View) {
            View view = (View) object;
            properties = view.getObjectProperties();
        } else if (object instanceof Field) {
            Field field = (Field) object;
            properties = field.getObjectProperty();
        } else if (object instanceof ActiveLink) {
            ActiveLink activeLink = (ActiveLink) object;
            properties = activeLink.getProperties();
        } else if (object instanceof Filter) {
            Filter filter = (Filter) object;
            properties = filter.getProperties();
        } else if (object instanceof Escalation) {
            Escalation escalation = (Escalation) object;
            properties = escalation.getProperties();
        } else if (object instanceof Container) {
            Container container = (Container) object;
            properties = container.getProperties();
        } else if (object instanceof Menu) {
            Menu menu = (Menu) object;
            properties = menu.getProperties();
        } else if (object instanceof Image) {
            Image image = (Image) object;
            properties = image.getProperties();
        } else if (object instanceof Association) {
            Association association = (Association) object;
            properties = association.getProperties();
        }

        // Property 90016 holds the overlay group, 90015 the overlay property
        if ((properties == null)
                || ((!properties.containsKey(90016))
                        && (!properties.containsKey(90015))))
            return 0;
        // Either key may be missing; a missing key gives null here, and the null checks below then
        // lead to 0.
        Value overlayGroup = properties.get(90016);
        Value overlayProperty = properties.get(90015);
        // The group must read "1", matching the group set on the connection in call; only then is
        // the overlay property checked. Values are compared through toString and NULL-typed values
        // are rejected. Examples: group "1" with property "4" returns 4; group "1" with property
        // "1" falls through to 0; a missing group with property "2" also gives 0.
        if ((overlayGroup != null) && (overlayGroup.getDataType() != DataType.NULL)
                && (overlayGroup.toString().equals(String.valueOf(1)))) {
            if ((overlayProperty != null) && (overlayProperty.getDataType() != DataType.NULL)) {
                String overlay = overlayProperty.toString();
                if (overlay.equals(String.valueOf(2)))
                    return 2;
                if (overlay.equals(String.valueOf(4)))
                    return 4;
            }
        }
        return 0;
    }

    /**
     * Supplies the customization column label. getCustomizations only passes 2 or 4, so "Base" and
     * "Unknown" never appear in its rows.
     */
    private static String enumCustomizationType(int type) {
        switch (type) {
            case 2:
                return "Overlaid";
            case 4:
                return "Custom";
            case 0:
                return "Base";
        }
        return "Unknown";
    }

    /**
     * Maps form.getFormType codes 1 to 5 to labels for the form row detail; any other code gives
     * "Unknown".
     */
    private static String enumFormType(int type) {
        switch (type) {
            case 1:
                return "Regular";
            case 2:
                return "Join";
            case 4:
                return "Display-Only";
            case 3:
                return "View";
            case 5:
                return "Vendor";
        }
        return "Unknown";
    }

    /**
     * Maps field.getDataType codes to labels for the field row detail; any code not listed in the
     * switch gives "Unknown".
     */
    private static String enumFieldType(int type) {
        switch (type) {
            case 37:
                return "Attachment Pool";

            case 11:
                return "Attachment";

            case 32:
                return "Button";

            case 4:
                return "Character";

            case 12:
                return "Currency";

            case 13:
                return "Date";

            case 7:
                return "Date/Time";

            case 10:
                return "Decimal";

            case 5:
                return "Diary";

            case 6:
                return "Enumerated";

            case 2:
                return "Integer";

            case 3:
                return "Real";

            case 14:
                return "Time";

            case 34:
                return "Column";

            case 36:
                return "Panel Holder";

            case 35:
                return "Panel";

            case 33:
                return "Table";

            case 31:
                return "Trim";

            case 42:
                return "View";
        }

        return "Unknown";
    }

    /**
     * Maps container codes 1 to 5 to the labels used as the row's type column; any other code
     * gives "Unknown".
     */
    private static String enumContainerType(int type) {
        switch (type) {
            case 1:
                return "Active Link Guide";
            case 2:
                return "Application";
            case 4:
                return "Filter Guide";
            case 3:
                return "Packing List";
            case 5:
                return "Web Service";
        }
        return "Unknown";
    }

    /**
     * Unlike the other helpers, the fallback includes the code itself, so type 7 gives "Unknown:
     * 7".
     */
    private static String enumMenuType(int type) {
        switch (type) {
            case 1:
                return "Character";
            case 2:
                return "Search";
            case 3:
                return "File";
            case 4:
                return "SQL";
            case 5:
                return "SS";
            case 6:
                return "Data Dictionary";
        }
        return "Unknown: " + type;
    }

}
