-- Sample data for the stand-in host's database-72.sqlite (schema: src/main/sql/schema.sql).
INSERT INTO category (_id, parent_id, title, image, icon, image_dir, menuitem, closer, ordering) VALUES
 (1, 0, 'Freizeit & Erholung', 'bild.png', 'icon.png', 'menu', 1, 0, 1),
 (2, 0, 'Gastronomie', 'bild.png', 'icon.png', 'menu', 1, 1, 2),
 (3, 0, 'Unterkünfte', '', 'icon.png', 'menu', 1, 1, 3),
 (11, 1, 'Strände', 'bild.png', '', 'menu', 0, 0, 1),
 (12, 1, 'Radwege', '', '', 'menu', 0, 0, 2),
 (124, 0, 'Mediathek', '', '', 'menu', 0, 0, 20);
INSERT INTO category (_id, title, image_dir, menuitem, ordering, item_id) VALUES
 (4, 'Tourist-Information', 'menu', 1, 9, 5);
INSERT INTO category (_id, title, icon, image_dir, menuitem, ordering, parameters) VALUES
 (120, 'Jobs', 'icon.png', 'menu', 1, 4, '{"jsonURL":"http://apps.example/media/appmanager/json/jobs.json?format=json","statMediaType":3,"bannerId":12,"serviceOf":"http://apps.example/media/appmanager/service/service.png"}'),
 (119, 'Nachrichten', 'icon.png', 'menu', 1, 5, '{"jsonURL":"http://apps.example/media/appmanager/json/news.json","statMediaType":4,"bannerId":14,"serviceOf":"http://apps.example/media/appmanager/service/service.png"}'),
 (125, 'Lauter', '', 'menu', 1, 6, '{"jsonURL":"http://apps.example/media/appmanager/json/lauter.json","statMediaType":5,"bannerId":15,"serviceOf":"http://apps.example/media/appmanager/service/service.png"}'),
 (126, 'Lausebande', '', 'menu', 1, 7, '{"jsonURL":"http://apps.example/media/appmanager/json/lausebande.json","statMediaType":6,"bannerId":16,"serviceOf":"http://apps.example/media/appmanager/service/service.png"}'),
 (130, 'Immobilien', '', 'menu', 1, 8, '{"jsonURL":"http://apps.example/media/appmanager/json/wohnen.json","statMediaType":2,"bannerId":13,"serviceOf":"http://apps.example/media/appmanager/service/service.png"}'),
 (23, 'Jobs an diesem Ort', '', 'menu', 0, 30, '{"jsonURL":"http://apps.example/media/appmanager/json/jobs-ort.json?format=json","statMediaType":3}');

INSERT INTO item (_id, title, image_dir, company, street, number, zip_postal, city, latitude, longitude, fulltext_de, tags, ordering) VALUES
 (1, 'Strandbad Senftenberger See', '1', 'Zweckverband Lausitzer Seenland', 'Strandweg', '2', '01968', 'Senftenberg', '51.4905', '13.9874', '<p>Feiner Sandstrand mit Badeaufsicht.</p>', 'Baden Strand', 1),
 (3, 'Café am Hafen', '3', '', 'Hafenstraße', '1', '01968', 'Senftenberg', '51.5070', '13.8800', '<p>Kuchen und Eis direkt am Stadthafen.</p>', 'Kaffee', 3),
 (4, 'Hotel Seeschlösschen', '4', 'Seeschlösschen GmbH', 'Buchwalder Straße', '77', '01968', 'Senftenberg', '51.5330', '13.9500', '<p>Wellnesshotel am Ufer.</p>', 'Hotel Wellness', 4),
 (5, 'Tourist-Information Senftenberg', '5', 'Tourismusverband Lausitzer Seenland', 'Markt', '1', '01968', 'Senftenberg', '51.5150', '14.0050', '<p>Auskunft, Karten und Zimmervermittlung.</p>', '', 5),
 (7, 'Film: Das Seenland von oben', '7', '', '', '', '', '', '', '', '<p>Luftaufnahmen der Seenkette.</p>', 'Video', 7),
 (8, 'Ferienhaus am Partwitzer See', '8', '', 'Seeweg', '5', '02979', 'Elsterheide', '51.5300', '14.1900', '<p>Ferienhaus für sechs Personen.</p>', '', 8);
INSERT INTO item (_id, title, image_dir, company, name, phone, website, email, street, number, zip_postal, city, latitude, longitude, fulltext_de, youtube, lausitz_jobs, lausitz_termine, tags, ordering) VALUES
 (2, 'Restaurant Seeblick', '2', 'Seeblick Gastro GmbH', 'Familie Krause', '03573 123456', 'www.seeblick.example', 'info@seeblick.example', 'Am Seeufer', '10', '01968', 'Senftenberg', '51.5230', '13.9660',
  '<p>Regionale Küche mit Blick auf den See.</p><p><a href="http://apps.example/media/appmanager/files/speisekarte.pdf">Speisekarte (PDF)</a></p>',
  'https://www.youtube.com/watch?v=seeblick01', '101', '11, 12', 'Fisch Restaurant', 2);
INSERT INTO item (_id, title, image_dir, street, number, zip_postal, city, latitude, longitude, alt_url, ordering) VALUES
 (6, 'Pension Waldblick', '6', 'Waldweg', '3', '10115', 'Berlin', '52.5200', '13.4000', 'http://apps.example/media/appmanager/pages/pension-waldblick.html', 6);

INSERT INTO item_upload (item_id, type, filename) VALUES
 (1, 'image', 'bild.png'),
 (2, 'image', 'bild.png'), (2, 'image', 'bild2.png'), (2, 'file', 'speisekarte.pdf'),
 (4, 'image', 'bild.png');

INSERT INTO item_category (item_id, category_id) VALUES
 (1, 11), (2, 2), (3, 2), (4, 3), (4, 1), (5, 4), (6, 3), (7, 124), (8, 3);
