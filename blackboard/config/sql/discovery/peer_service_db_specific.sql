## Peer services (PeerServiceDAO), PostgreSQL. Timeouts are in seconds.

update.last.seen =\
UPDATE peer_service SET last_seen = CURRENT_TIMESTAMP, inactive_ind = 'N'
 WHERE node_id = ${param.node_id}

mark.inactive =\
UPDATE peer_service SET inactive_ind = 'Y'
 WHERE inactive_ind = 'N' AND last_seen < CURRENT_TIMESTAMP - $timeout_inactive * INTERVAL '1 second'

delete.stale =\
DELETE FROM peer_service
 WHERE inactive_ind = 'Y' AND last_seen < CURRENT_TIMESTAMP - $timeout_dead * INTERVAL '1 second'
