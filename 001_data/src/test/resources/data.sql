INSERT INTO t_user VALUES (1, 'ann', 30, '[{"name":"d","rank":1},{"name":"c","rank":10},{"name":"a","rank":1},{"name":"b","rank":2}]');
INSERT INTO t_user VALUES (2, 'bob', 25, NULL);
INSERT INTO t_user VALUES (3, 'cat', 41, NULL);
INSERT INTO t_user VALUES (4, 'dan', 18, NULL);
