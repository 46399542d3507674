-- Sample data for the stand-in AR server database, written for this project (PostgreSQL).
-- Loaded after schema.sql. Forms get their entry table T<schemaid> (column c<fieldid> per data
-- field, c1 = entry id), regular forms with entries also H<schemaid> (status history rows) and
-- B<schemaid> / B<schemaid>C<fieldid> (attachments).
-- Diary text: per item "<epoch seconds>\x04<user>\x04<text>\x03".
-- Status history (c15): per status index "<epoch seconds>\x04<user>\x03", or just "\x03" when
-- the entry never had that status. The H<schemaid> rows (status, time, user) are only counted by
-- DB Size; the API reads and writes status history in c15.
-- User names to convert: jsmith and mjones (jsmithers is a near miss); adavis and admin stay.

-- Forms
insert into arschema (schemaid, name, schematype, timestamp, overlayprop, overlaygroup,
		auditenable, auditfrom, archiveenable, archivefrom) values
	(100, 'SAMPLE:Ticket', 1, 1700000000, 0, null, 0, '', 0, ''),
	(101, 'SAMPLE:Asset', 1, 1702000000, 2, '1', 0, '', 0, ''),
	(102, 'CUSTOM:Empty Requests', 1, 1704000000, 4, '1', 0, '', 0, ''),
	(103, 'AR System Configuration Setting', 1, 1690000000, 0, null, 0, '', 0, ''),
	(104, 'SAMPLE:Ticket Archive', 1, 1700000500, 0, null, 0, '', 0, 'SAMPLE:Ticket'),
	(105, 'CUSTOM:Ticket Dashboard', 4, 1705000000, 4, '1', 0, '', 0, ''),
	(106, 'SAMPLE:Ticket Asset Join', 2, 1701000000, 0, null, 0, '', 0, '');

-- Core fields of the regular forms
insert into field (schemaid, fieldid, fieldname, datatype, foption, maxlength, timestamp)
select s.schemaid, f.fieldid, f.fieldname, f.datatype, f.foption, f.maxlength, s.timestamp
from arschema s, (values
	(1, 'Request ID', 4, 3, 15),
	(2, 'Submitter', 4, 1, 254),
	(3, 'Create Date', 7, 3, null),
	(4, 'Assigned To', 4, 2, 254),
	(5, 'Last Modified By', 4, 3, 254),
	(6, 'Modified Date', 7, 3, null),
	(7, 'Status', 6, 1, null),
	(8, 'Short Description', 4, 1, 254),
	(15, 'Status-History', 4, 3, 0)
) as f (fieldid, fieldname, datatype, foption, maxlength)
where s.schematype = 1;

-- Other fields
insert into field (schemaid, fieldid, fieldname, datatype, foption, maxlength, timestamp,
		overlayprop, overlaygroup) values
	(100, 536870913, 'Assignee Login', 4, 2, 30, 1700000000, 0, null),
	(100, 536870914, 'Work Log', 5, 2, null, 1700000000, 0, null),
	(100, 536870915, 'Priority Level', 2, 2, null, 1700000000, 0, null),
	(100, 536870916, 'Screenshot', 11, 2, null, 1700000000, 0, null),
	(100, 536870917, 'Details', 4, 2, 0, 1700000000, 0, null),
	(100, 536870920, 'Header Trim', 31, 4, null, 1700000000, 0, null),
	(101, 536870913, 'Owner Login', 4, 2, 30, 1702000100, 2, '1'),
	(101, 536870914, 'Asset Notes', 5, 2, null, 1702000200, 4, '1'),
	(101, 536870915, 'Location', 4, 2, 254, 1702000000, 0, null),
	(102, 536870913, 'Requester Login', 4, 2, 30, 1704000000, 4, '1'),
	(103, 3204, 'Configuration Name', 4, 1, 254, 1690000000, 0, null),
	(103, 3205, 'Configuration Value', 4, 2, 255, 1690000000, 0, null),
	(104, 536870913, 'Assignee Login', 4, 2, 30, 1700000500, 0, null),
	(105, 536870920, 'Title Trim', 31, 4, null, 1705000000, 4, '1'),
	(106, 1, 'Request ID', 4, 3, 15, 1701000000, 0, null),
	(106, 8, 'Short Description', 4, 1, 254, 1701000000, 0, null);

insert into field_attach (schemaid, fieldid) values (100, 536870916);

-- Views
insert into ar_view (schemaid, vuiid, name, timestamp, overlayprop, overlaygroup) values
	(100, 536870912, 'Default Admin View', 1700000000, 0, null),
	(101, 536870912, 'Default Admin View', 1702000000, 0, null),
	(101, 536870913, 'Asset Overlay View', 1702000300, 2, '1'),
	(101, 536870914, 'Asset Mobile View', 1702000400, 4, '1'),
	(102, 536870912, 'Default Admin View', 1704000000, 4, '1'),
	(105, 536870912, 'Dashboard View', 1705000000, 4, '1');

-- Entry tables
create table T100 (
	c1 varchar(15) primary key, c2 varchar(254), c3 integer, c4 varchar(254), c5 varchar(254),
	c6 integer, c7 integer, c8 varchar(254), c15 text,
	c536870913 varchar(30), c536870914 text, c536870915 integer, c536870917 text
);
create table H100 (entryid varchar(15), status integer, timestamp integer, username varchar(254));
create table B100 (c1 varchar(15) primary key, c536870916 varchar(255));
create table B100C536870916 (c1 varchar(15) primary key, data bytea);

insert into T100 values
	('000000000000001', 'jsmith', 1700000000, 'jsmith', 'jsmith', 1700003600, 1, 'Printer jammed',
		E'1700000000\x04jsmith\x031700003600\x04mjones\x03',
		'jsmith',
		E'1700000100\x04jsmith\x04Called jsmith about the printer\x031700000200\x04mjones\x04Escalated to jsmith''s manager\nwaiting for parts\x03',
		2, 'Assigned to ''jsmith'', cc mjones; see ticket 42'),
	('000000000000002', 'mjones', 1700086400, 'jsmith', 'mjones', 1700090000, 0, 'VPN drops',
		E'1700086400\x04mjones\x03',
		'jsmith',
		E'1700086500\x04mjones\x04Spoke to jsmith, will retry tomorrow\x03',
		3, null),
	('000000000000003', 'adavis', 1700172800, 'adavis', 'adavis', 1700172800, 0, 'New laptop for jsmith',
		E'1700172800\x04adavis\x03',
		'jsmithers', null, 1, 'Ordered by adavis'),
	('000000000000004', 'mjones', 1700259200, 'mjones', 'jsmith', 1700300000, 4, 'Restore backup',
		E'1700259200\x04mjones\x03\x03\x03\x031700300000\x04jsmith\x03',
		'mjones',
		E'1700260000\x04jsmith\x04Done.\x03',
		1, 'Backup from mjones|jsmith'),
	('000000000000005', 'adavis', 1700345600, 'adavis', 'adavis', 1700345600, 0, 'Monitor flickers',
		E'1700345600\x04adavis\x03',
		'adavis', null, 3, null);

insert into H100 values
	('000000000000001', 0, 1700000000, 'jsmith'),
	('000000000000001', 1, 1700003600, 'mjones'),
	('000000000000002', 0, 1700086400, 'mjones'),
	('000000000000003', 0, 1700172800, 'adavis'),
	('000000000000004', 0, 1700259200, 'mjones'),
	('000000000000004', 4, 1700300000, 'jsmith'),
	('000000000000005', 0, 1700345600, 'adavis');

insert into B100 values
	('000000000000001', 'printer.png'),
	('000000000000002', 'vpn-log.txt');
insert into B100C536870916 values
	('000000000000001', decode('89504e470d0a1a0a0000000d49484452', 'hex')),
	('000000000000002', convert_to((select string_agg('vpn: connection reset by peer, session '
		|| md5(i::text), E'\n') from generate_series(1, 80000) i), 'UTF8'));

create table T101 (
	c1 varchar(15) primary key, c2 varchar(254), c3 integer, c4 varchar(254), c5 varchar(254),
	c6 integer, c7 integer, c8 varchar(254), c15 text,
	c536870913 varchar(30), c536870914 text, c536870915 varchar(254)
);
create table H101 (entryid varchar(15), status integer, timestamp integer, username varchar(254));

insert into T101 values
	('000000000000001', 'jsmith', 1702000000, 'mjones', 'jsmith', 1702010000, 1, 'Laptop L-1001',
		E'1702000000\x04jsmith\x031702010000\x04jsmith\x03',
		'jsmith',
		E'1702000500\x04mjones\x04Handed over to jsmith\x03',
		'Building A'),
	('000000000000002', 'adavis', 1702086400, 'adavis', 'adavis', 1702086400, 0, 'Monitor M-2002',
		E'1702086400\x04adavis\x03',
		'mjones', null, 'Building B'),
	('000000000000003', 'adavis', 1702172800, 'adavis', 'adavis', 1702172800, 0, 'Dock D-3003',
		E'1702172800\x04adavis\x03',
		'adavis', null, 'Building A');

insert into H101 values
	('000000000000001', 0, 1702000000, 'jsmith'),
	('000000000000001', 1, 1702010000, 'jsmith'),
	('000000000000002', 0, 1702086400, 'adavis'),
	('000000000000003', 0, 1702172800, 'adavis');

-- A regular form without entries
create table T102 (
	c1 varchar(15) primary key, c2 varchar(254), c3 integer, c4 varchar(254), c5 varchar(254),
	c6 integer, c7 integer, c8 varchar(254), c15 text,
	c536870913 varchar(30)
);

create table T103 (
	c1 varchar(15) primary key, c2 varchar(254), c3 integer, c4 varchar(254), c5 varchar(254),
	c6 integer, c7 integer, c8 varchar(254), c15 text,
	c3204 varchar(254), c3205 varchar(255)
);

insert into T103 values
	('000000000000001', 'admin', 1690000000, null, 'admin', 1690000000, 0, 'JMX port',
		E'1690000000\x04admin\x03', 'JMXPort', '61500'),
	('000000000000002', 'admin', 1690000000, null, 'admin', 1690000000, 0, 'Entries per query',
		E'1690000000\x04admin\x03', 'Max-Entries-Per-Query', '2000');

-- An archive form: not regular, so the String Converter leaves it alone
create table T104 (
	c1 varchar(15) primary key, c2 varchar(254), c3 integer, c4 varchar(254), c5 varchar(254),
	c6 integer, c7 integer, c8 varchar(254), c15 text,
	c536870913 varchar(30)
);

insert into T104 values
	('000000000000010', 'jsmith', 1690500000, 'jsmith', 'jsmith', 1690600000, 4, 'Old printer ticket',
		E'1690500000\x04jsmith\x03\x03\x03\x031690600000\x04jsmith\x03', 'jsmith');

-- Active links, filters
insert into ar_actlink (name, primaryform, timestamp, overlayprop, overlaygroup) values
	('SAMPLE:Ticket-SetDefaults', 'SAMPLE:Ticket', 1700000000, 0, null),
	('SAMPLE:Ticket-ValidateAssignee', 'SAMPLE:Ticket', 1703000000, 2, '1'),
	('CUSTOM:Ticket-HighlightPriority', 'SAMPLE:Ticket', 1704500000, 4, '1');

insert into ar_filter (name, primaryform, timestamp, overlayprop, overlaygroup) values
	('SAMPLE:Ticket-SetModifiedBy', 'SAMPLE:Ticket', 1700000000, 0, null),
	('SAMPLE:Asset-CheckOwner', 'SAMPLE:Asset', 1703100000, 2, '1'),
	('CUSTOM:Ticket-NotifyAssignee', 'SAMPLE:Ticket', 1704600000, 4, '1');

-- Escalations. Pool 1: Ticket-Daily-1000 (daily 10:00) and Ticket-Hourly (every hour) meet at
-- 10:00. Pool 2: Asset-Weekly (Mon and Fri 10:30 and 22:30) and Asset-HalfHourly (every 30
-- minutes) meet at 10:30 and 22:30.
insert into ar_escalation (name, forms, enable, esctype, intervalsec, weekdays, monthdays, hours,
		minute, qualification, pool, timestamp, overlayprop, overlaygroup) values
	('SAMPLE:Ticket-Daily-1000', '{"SAMPLE:Ticket"}', 1, 1, null, 127, 0, 1024, 0,
		'''7'' = 1 AND ''536870913'' LIKE "%jsmith%"', 1, 1700000000, 0, null),
	('SAMPLE:Ticket-Hourly', '{"SAMPLE:Ticket"}', 1, 2, 3600, null, null, null, null,
		'''7'' < 4', 1, 1700100000, 0, null),
	('CUSTOM:Ticket-Every-2d5h10m', '{"SAMPLE:Ticket"}', 1, 2, 191400, null, null, null, null,
		'''536870915'' >= 2', 1, 1704700000, 4, '1'),
	('SAMPLE:Asset-Weekly', '{"SAMPLE:Asset"}', 1, 1, null, 34, 0, 4195328, 30,
		'''536870915'' = "Building A"', 2, 1703200000, 2, '1'),
	('SAMPLE:Asset-HalfHourly', '{"SAMPLE:Asset"}', 1, 2, 1800, null, null, null, null,
		'', 2, 1702000000, 0, null),
	('CUSTOM:Monthly-Cleanup', '{"CUSTOM:Empty Requests","SAMPLE:Ticket"}', 1, 1, null, 0, 16385, 4, 15,
		'''7'' = 4 OR (''2'' = "jsmith" AND NOT ''5'' = "admin")', 2, 1704800000, 4, '1'),
	('SAMPLE:Ticket-Disabled', '{"SAMPLE:Ticket"}', 0, 2, 86400, null, null, null, null,
		'''7'' = 0', null, 1700200000, 0, null);

-- Containers and their owners
insert into ar_container (name, containertype, timestamp, overlayprop, overlaygroup) values
	('SAMPLE:Ticket Application', 2, 1700000000, 0, null),
	('SAMPLE:Ticket Guide', 1, 1703300000, 2, '1'),
	('CUSTOM:Asset Filter Guide', 4, 1704900000, 4, '1'),
	('CUSTOM:Release Packing List', 3, 1705100000, 4, '1');

insert into ar_container_owner (container, ownertype, ownername) values
	('SAMPLE:Ticket Application', 2, 'SAMPLE:Ticket'),
	('SAMPLE:Ticket Guide', 2, 'SAMPLE:Ticket'),
	('CUSTOM:Asset Filter Guide', 2, 'SAMPLE:Asset');

-- Menus, images, associations
insert into ar_menu (name, menutype, timestamp, overlayprop, overlaygroup) values
	('SAMPLE:Status Menu', 1, 1700000000, 0, null),
	('SAMPLE:People Search', 2, 1703400000, 2, '1'),
	('CUSTOM:Asset Owners', 4, 1705200000, 4, '1');

insert into ar_image (name, timestamp, overlayprop, overlaygroup) values
	('SAMPLE:Logo', 1700000000, 0, null),
	('SAMPLE:Banner', 1703500000, 2, '1'),
	('CUSTOM:Dashboard Icon', 1705300000, 4, '1');

insert into ar_association (name, primaryform, secondaryform, timestamp, overlayprop, overlaygroup) values
	('SAMPLE:Ticket-Asset', 'SAMPLE:Ticket', 'SAMPLE:Asset', 1700000000, 0, null),
	('SAMPLE:Asset-Ticket Archive', 'SAMPLE:Asset', 'SAMPLE:Ticket Archive', 1703600000, 2, '1'),
	('CUSTOM:Ticket-Empty Requests', 'SAMPLE:Ticket', 'CUSTOM:Empty Requests', 1705400000, 4, '1');
