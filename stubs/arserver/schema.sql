-- Stand-in for the AR server's database, written for this project (PostgreSQL).
-- The stand-in AR API (stubs/arapi) reads and writes these tables; the program's own SQL
-- (DB Size) reads arschema, field, field_attach and the per-form tables directly.
-- Times are epoch seconds. Overlay property: 0 base, 2 overlay, 4 custom; overlay group '1' for
-- overlay and custom objects, null for base objects.
-- The per-form tables T<schemaid>, H<schemaid>, B<schemaid> and B<schemaid>C<fieldid> are
-- created with the forms (seed.sql). Other table names must not start with t, s, h or b (the DB
-- Size query lists tables by those prefixes).

-- Forms. schematype: 1 regular, 2 join, 3 view, 4 display-only, 5 vendor.
create table arschema (
	schemaid integer primary key,
	name varchar(254) not null unique,
	schematype integer not null,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20),
	auditenable integer not null default 0,
	auditfrom varchar(254) not null default '',
	archiveenable integer not null default 0,
	archivefrom varchar(254) not null default ''
);

-- Fields. datatype: 2 integer, 4 character, 5 diary, 6 selection, 7 date/time, 11 attachment,
-- 31 and up display-only kinds. foption: 1 required, 2 optional, 3 system, 4 display-only.
-- maxlength: character fields only, 0 = unlimited.
-- Fields of datatype 2, 4, 5, 6 and 7 have a column c<fieldid> in the form's table T<schemaid>
-- (diary and status history (field 15) columns hold the text the API encodes).
create table field (
	schemaid integer not null references arschema (schemaid),
	fieldid integer not null,
	fieldname varchar(254) not null,
	datatype integer not null,
	foption integer not null,
	maxlength integer,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20),
	primary key (schemaid, fieldid)
);

-- Attachment fields; their contents live in B<schemaid>C<fieldid>.
create table field_attach (
	schemaid integer not null,
	fieldid integer not null,
	primary key (schemaid, fieldid),
	foreign key (schemaid, fieldid) references field (schemaid, fieldid)
);

create table ar_view (
	schemaid integer not null references arschema (schemaid),
	vuiid integer not null,
	name varchar(254) not null,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20),
	primary key (schemaid, vuiid)
);

create table ar_actlink (
	name varchar(254) primary key,
	primaryform varchar(254) not null,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20)
);

create table ar_filter (
	name varchar(254) primary key,
	primaryform varchar(254) not null,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20)
);

-- Escalations. forms: the forms it runs on, the first is the primary form.
-- esctype 1 = at times: weekdays (bit 0 = Sunday), monthdays (bit 0 = day 1), hours (bit 0 =
-- 00h) and minute; esctype 2 = interval of intervalsec seconds. pool null = no pool property.
-- qualification: text as typed in the escalation ('<field id>' = "value", AND, OR, NOT, ...).
create table ar_escalation (
	name varchar(254) primary key,
	forms varchar(254)[] not null,
	enable integer not null default 1,
	esctype integer not null,
	intervalsec integer,
	weekdays integer,
	monthdays integer,
	hours integer,
	minute integer,
	qualification text not null default '',
	pool integer,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20)
);

-- Containers. containertype: 1 active link guide, 2 application, 3 packing list, 4 filter guide,
-- 5 web service.
create table ar_container (
	name varchar(254) primary key,
	containertype integer not null,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20)
);

-- Container owners. ownertype 2 = form.
create table ar_container_owner (
	container varchar(254) not null references ar_container (name),
	ownertype integer not null,
	ownername varchar(254) not null,
	primary key (container, ownertype, ownername)
);

-- Menus. menutype: 1 character, 2 search, 3 file, 4 SQL, 5 SS, 6 data dictionary.
create table ar_menu (
	name varchar(254) primary key,
	menutype integer not null,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20)
);

create table ar_image (
	name varchar(254) primary key,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20)
);

create table ar_association (
	name varchar(254) primary key,
	primaryform varchar(254) not null,
	secondaryform varchar(254) not null,
	timestamp integer not null,
	overlayprop integer not null default 0,
	overlaygroup varchar(20)
);
