-- Schema of the app's database (database-72.sqlite), as the app's queries read it.
-- Text columns the app calls isEmpty() on are NOT NULL DEFAULT ''.
CREATE TABLE category (
    _id INTEGER PRIMARY KEY,
    parent_id INTEGER NOT NULL DEFAULT 0,
    title TEXT NOT NULL DEFAULT '',
    image TEXT NOT NULL DEFAULT '',
    icon TEXT NOT NULL DEFAULT '',
    image_dir TEXT NOT NULL DEFAULT '',
    introtext TEXT NOT NULL DEFAULT '',
    item_id INTEGER NOT NULL DEFAULT 0,
    parameters TEXT NOT NULL DEFAULT '',
    menuitem INTEGER NOT NULL DEFAULT 0,
    closer INTEGER NOT NULL DEFAULT 0,
    ordering INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE item (
    _id INTEGER PRIMARY KEY,
    title TEXT NOT NULL DEFAULT '',
    image_dir TEXT NOT NULL DEFAULT '',
    company TEXT NOT NULL DEFAULT '',
    name TEXT NOT NULL DEFAULT '',
    phone TEXT NOT NULL DEFAULT '',
    website TEXT NOT NULL DEFAULT '',
    email TEXT NOT NULL DEFAULT '',
    street TEXT NOT NULL DEFAULT '',
    number TEXT NOT NULL DEFAULT '',
    zip_postal TEXT NOT NULL DEFAULT '',
    city TEXT NOT NULL DEFAULT '',
    latitude TEXT NOT NULL DEFAULT '',
    longitude TEXT NOT NULL DEFAULT '',
    fulltext_de TEXT NOT NULL DEFAULT '',
    fulltext_en TEXT NOT NULL DEFAULT '',
    fulltext_pl TEXT NOT NULL DEFAULT '',
    fulltext_cz TEXT NOT NULL DEFAULT '',
    youtube TEXT NOT NULL DEFAULT '',
    lausitz_jobs TEXT NOT NULL DEFAULT '-1',
    lausitz_termine TEXT NOT NULL DEFAULT '-1',
    alt_url TEXT NOT NULL DEFAULT '',
    tags TEXT NOT NULL DEFAULT '',
    ordering INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE item_upload (
    _id INTEGER PRIMARY KEY,
    item_id INTEGER NOT NULL,
    type TEXT NOT NULL DEFAULT 'image',
    filename TEXT NOT NULL DEFAULT ''
);
CREATE TABLE item_category (
    item_id INTEGER NOT NULL,
    category_id INTEGER NOT NULL,
    PRIMARY KEY (item_id, category_id)
);
