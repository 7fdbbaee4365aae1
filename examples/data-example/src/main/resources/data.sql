INSERT INTO t_book VALUES (1, 'Dune', 'Herbert', 12);
INSERT INTO t_book VALUES (2, 'Emma', 'Austen', 8);
INSERT INTO t_book VALUES (3, 'Persuasion', 'Austen', 9);
INSERT INTO t_book VALUES (4, 'Solaris', 'Lem', 11);
