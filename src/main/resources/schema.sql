CREATE TABLE IF NOT EXISTS core_apigl (
	RWID varchar(32) NOT NULL PRIMARY KEY,
	SHIFXYDL int,
	QINGQXX longtext,
	MIAOS varchar(2000),
	LUJ varchar(255),
	MINGC varchar(255),
	SYS_CREATOR varchar(64),
	SYS_CREATETIME datetime(3),
	SYS_MODIFYBY varchar(64),
	SYS_MODIFYTIME datetime(3),
	SYS_PARENTID varchar(32),
	SYS_SORT decimal(18,4),
	SYS_PARENTS varchar(2000),
	SYS_ISLEAF int,
	SYS_STATUS int,
	JIEKNR longtext
);

CREATE TABLE IF NOT EXISTS core_apibbgl (
	RWID varchar(32) NOT NULL PRIMARY KEY,
	MINGC varchar(255),
	IPDZ varchar(64),
	BANBMS varchar(2000),
	BANBXW int,
	APIID varchar(32),
	SYS_CREATOR varchar(64),
	SYS_CREATETIME datetime(3),
	SYS_MODIFYBY varchar(64),
	SYS_MODIFYTIME datetime(3),
	JIEKNR longtext
);

-- table models: the table that each table model id names
CREATE TABLE IF NOT EXISTS core_biaomx (
	RWID varchar(32) NOT NULL PRIMARY KEY,
	BIAOM varchar(64) NOT NULL
);

INSERT IGNORE INTO core_biaomx (RWID, BIAOM) VALUES ('690A4A84D0A04BA6A3A0E0EAD8C48A40', 'core_apigl');
